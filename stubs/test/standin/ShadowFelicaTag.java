/*
 * Part of the NFC tag stand-in (test scope): a Robolectric shadow of android.nfc's NfcF that hands
 * the app's connect, transceive and close on a tag to the FelicaTagStandIn with that IDm, as the
 * phone's NFC controller passes them over the air. A tag that is gone fails as a lost tag does.
 */
package standin;

import android.nfc.Tag;
import android.nfc.tech.NfcF;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

@Implements(NfcF.class)
public class ShadowFelicaTag extends ShadowBasicTagTechnology {
    @RealObject private NfcF realNfcF;

    @Implementation
    @Override
    protected void connect() throws IOException {
        tag();
        super.connect();
    }

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (!isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        return tag().transceive(data);
    }

    private FelicaTagStandIn tag() throws IOException {
        Tag tag = realNfcF.getTag();
        FelicaTagStandIn standIn = FelicaTagStandIn.find(tag.getId());
        if (standIn == null) {
            throw new IOException("Tag was lost.");
        }
        return standIn;
    }
}
