/*
 * Part of the speaker stand-in (test scope): the speaker's OBEX file-transfer server.
 */
package standin;

import java.io.InputStream;
import java.io.OutputStream;

class ObexServer {
    private final SpeakerStandIn speaker;

    ObexServer(SpeakerStandIn speaker) {
        this.speaker = speaker;
    }

    void serve(InputStream in, OutputStream out) {
    }
}
