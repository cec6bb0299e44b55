/*
 * Part of the speaker stand-in (test scope): the speaker's OBEX file-transfer server. It serves one
 * OBEX session on the link the app opened: CONNECT (answering its packet size and a Connection ID),
 * folder listings of its memory (the root lists its folders, a folder its files), SETPATH into a
 * folder (made when missing) and back up, PUT of a file into the current folder (kept in the
 * speaker's files and library, its free memory going down, and requested in jukebox mode;
 * "database full" once a folder holds 999 files), ABORT and DISCONNECT.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads each request as an opcode byte, a big-endian 16-bit length that counts those 3 bytes, then
 * the rest, and dispatches it through answer() until the stream ends, DISCONNECT arrives or an
 * IOException is thrown. Session state lives in the fields between packets: folder is the current
 * folder, or null at the root. listing and listingSent let successive GETs send the listing in
 * chunks of up to MAX_PACKET - 6 bytes, which is 2042. putName and putBody collect a PUT until its
 * final packet (0x82) stores the file.
 */
class ObexServer {
    private static final int MAX_PACKET = 0x0800;
    private static final int FOLDER_MAX_FILES = 999;
    private static final int SUCCESS = 0xA0, CONTINUE = 0x90, FORBIDDEN = 0xC3, NOT_FOUND = 0xC4,
            BAD_REQUEST = 0xC0, DATABASE_FULL = 0xE0;

    private final SpeakerStandIn speaker;
    private String folder;
    private byte[] listing;
    private int listingSent;
    private String putName;
    private ByteArrayOutputStream putBody;

    ObexServer(SpeakerStandIn speaker) {
        this.speaker = speaker;
    }

    void serve(InputStream in, OutputStream out) {
        try {
            while (true) {
                int op = PipeReader.read(in, null);
                if (op < 0) {
                    return;
                }
                int length = (PipeReader.read(in, null) << 8) | PipeReader.read(in, null);
                byte[] p = new byte[Math.max(0, length - 3)];
                PipeReader.readFully(in, null, p, 0, p.length);
                if (!answer(op, p, out)) {
                    return;
                }
            }
        } catch (IOException e) {
            // the app closed the link
        }
    }

    /** Answers one request packet; false once the session has ended. */
    private boolean answer(int op, byte[] p, OutputStream out) throws IOException {
        Headers h;
        switch (op) {
            case 0x80: // CONNECT: version, flags, max packet length, then Target
                h = new Headers(p, 4);
                reply(out, SUCCESS, SpeakerStandIn.bytes(0x10, 0, MAX_PACKET >> 8, MAX_PACKET & 0xFF),
                        header(0x4A, h.target == null ? new byte[0] : h.target), SpeakerStandIn.bytes(0xCB, 0, 0, 0, 1));
                return true;
            case 0x81: // DISCONNECT
                reply(out, SUCCESS);
                return false;
            case 0xFF: // ABORT
                putName = null;
                putBody = null;
                reply(out, SUCCESS);
                return true;
            case 0x85: // SETPATH: flags, constants, then Name
                setPath(p[0], new Headers(p, 2), out);
                return true;
            case 0x83: // GET
            case 0x03:
                get(new Headers(p, 0), out);
                return true;
            case 0x02: // PUT
            case 0x82:
                put(op == 0x82, new Headers(p, 0), out);
                return true;
            default:
                reply(out, BAD_REQUEST);
                return true;
        }
    }

    private void setPath(int flags, Headers h, OutputStream out) throws IOException {
        if ((flags & 0x01) != 0) {
            folder = null;
        } else if (h.name == null || h.name.isEmpty()) {
            folder = null;
        } else if (folder != null) {
            // its memory holds one level of folders
            reply(out, FORBIDDEN);
            return;
        } else {
            synchronized (speaker.files) {
                if (!speaker.files.containsKey(h.name)) {
                    if ((flags & 0x02) != 0) {
                        reply(out, NOT_FOUND);
                        return;
                    }
                    speaker.files.put(h.name, new LinkedHashMap<String, byte[]>());
                }
            }
            folder = h.name;
        }
        reply(out, SUCCESS);
    }

    private void get(Headers h, OutputStream out) throws IOException {
        if (listing == null) {
            if (!"x-obex/folder-listing".equals(h.type)) {
                reply(out, NOT_FOUND);
                return;
            }
            listing = folderListing().getBytes(StandardCharsets.UTF_8);
            listingSent = 0;
        }
        int n = Math.min(MAX_PACKET - 6, listing.length - listingSent);
        byte[] part = new byte[n];
        System.arraycopy(listing, listingSent, part, 0, n);
        listingSent += n;
        boolean last = listingSent == listing.length;
        if (last) {
            listing = null;
        }
        reply(out, last ? SUCCESS : CONTINUE, header(last ? 0x49 : 0x48, part));
    }

    private String folderListing() {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?>\n"
                + "<!DOCTYPE folder-listing SYSTEM \"obex-folder-listing.dtd\">\n<folder-listing version=\"1.0\">\n");
        synchronized (speaker.files) {
            if (folder == null) {
                for (String name : speaker.files.keySet()) {
                    x.append("<folder name=\"").append(escape(name)).append("\"/>\n");
                }
            } else {
                x.append("<parent-folder/>\n");
                for (Map.Entry<String, byte[]> f : speaker.files.get(folder).entrySet()) {
                    x.append("<file name=\"").append(escape(f.getKey())).append("\" size=\"")
                            .append(f.getValue().length).append("\"/>\n");
                }
            }
        }
        return x.append("</folder-listing>\n").toString();
    }

    private void put(boolean last, Headers h, OutputStream out) throws IOException {
        if (h.name != null) {
            if (folder == null) {
                reply(out, FORBIDDEN);
                return;
            }
            synchronized (speaker.files) {
                if (speaker.files.get(folder).size() >= FOLDER_MAX_FILES) {
                    reply(out, DATABASE_FULL);
                    return;
                }
            }
            putName = h.name;
            putBody = new ByteArrayOutputStream();
        }
        if (putBody == null) {
            reply(out, BAD_REQUEST);
            return;
        }
        putBody.write(h.body.toByteArray());
        if (!last) {
            reply(out, CONTINUE);
            return;
        }
        byte[] body = putBody.toByteArray();
        synchronized (speaker.files) {
            speaker.files.get(folder).put(putName, body);
        }
        speaker.memorySize -= body.length;
        addToLibrary(folder, putName);
        putName = null;
        putBody = null;
        reply(out, SUCCESS);
    }

    /**
     * A received song joins its library, in a library folder of the same name; in jukebox mode it
     * is also appended to the request list (while that holds fewer than 24).
     */
    private void addToLibrary(String folderName, String fileName) {
        int dot = fileName.lastIndexOf('.');
        SpeakerStandIn.Track track = new SpeakerStandIn.Track(dot > 0 ? fileName.substring(0, dot) : fileName, "", "", "");
        synchronized (speaker.folders) {
            SpeakerStandIn.Folder target = null;
            for (SpeakerStandIn.Folder f : speaker.folders) {
                if (f.name.equals(folderName)) {
                    target = f;
                }
            }
            if (target == null) {
                target = new SpeakerStandIn.Folder(folderName);
                speaker.folders.add(target);
            }
            target.tracks.add(track);
        }
        if (speaker.jukebox == 1 && speaker.reservations.size() < 24) {
            speaker.reservations.add(speaker.allTracks().indexOf(track));
        }
    }

    /** The headers of a request, from offset on. */
    private static class Headers {
        String name;
        String type;
        byte[] target;
        final ByteArrayOutputStream body = new ByteArrayOutputStream();

        Headers(byte[] p, int at) {
            while (at < p.length) {
                int id = p[at] & 0xFF;
                int size;
                switch (id & 0xC0) {
                    case 0x00: // Unicode text
                    case 0x40: // bytes
                        size = SpeakerStandIn.u16(p, at + 1);
                        if (id == 0x01) {
                            name = size > 5 ? new String(p, at + 3, size - 5, StandardCharsets.UTF_16BE) : "";
                        } else if (id == 0x42) {
                            type = new String(p, at + 3, Math.max(0, size - 4), StandardCharsets.US_ASCII);
                        } else if (id == 0x46) {
                            target = new byte[size - 3];
                            System.arraycopy(p, at + 3, target, 0, target.length);
                        } else if (id == 0x48 || id == 0x49) {
                            body.write(p, at + 3, size - 3);
                        }
                        break;
                    case 0x80: // 1 byte
                        size = 2;
                        break;
                    default: // 4 bytes
                        size = 5;
                        break;
                }
                at += size;
            }
        }
    }

    private static byte[] header(int id, byte[] value) {
        return SpeakerStandIn.concat(SpeakerStandIn.bytes(id, (value.length + 3) >> 8, value.length + 3), value);
    }

    private static void reply(OutputStream out, int code, byte[]... parts) throws IOException {
        byte[] data = SpeakerStandIn.concat(parts);
        out.write(SpeakerStandIn.concat(SpeakerStandIn.bytes(code, (data.length + 3) >> 8, data.length + 3), data));
        out.flush();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
