/*
 * Stands in for the upload server that newdesign/server/PostSpeakResultServer posts speak results
 * to (R.string.file_upload_ip) and for the media host the content names (videos, sound, pictures,
 * APKs, speak-result XML URLs). Media are small placeholder files from stubs/media; a name that has
 * no file of its own gets the placeholder of its kind (by extension).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps uploads and published documents in synchronized in-memory collections that the other stub
 * servers reach through publish, uploads and uploadsOf. A POST goes to upload, which checks the
 * fields each typecode needs. GET and HEAD go to serve, which looks first at published documents
 * and then at the media folder.
 */
final class FileServer implements MiniHttpServer.Handler {

    /** One upload of PostSpeakResultServer. */
    static final class Upload {
        long userId;
        long dialogId;
        long dialogLineId;
        int taskId;
        int typecode;
        double score;
        int studyVobResult;
        int fileBytes;
        String fields;
    }

    private final File media;
    private final Map<String, byte[]> generated = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());

    FileServer(File media) {
        this.media = media;
    }

    /** Publishes a generated document (e.g. a speak-result XML) under this path; returns its URL. */
    String publish(String path, byte[] data) {
        generated.put(path, data);
        return StubServers.FILES_BASE + path;
    }

    List<String> uploads() {
        List<String> out = new ArrayList<String>();
        synchronized (uploads) {
            for (Upload u : uploads) {
                out.add(u.fields);
            }
        }
        return out;
    }

    /** The uploads of one user, oldest first. */
    List<Upload> uploadsOf(long userId) {
        List<Upload> out = new ArrayList<Upload>();
        synchronized (uploads) {
            for (Upload u : uploads) {
                if (u.userId == userId) {
                    out.add(u);
                }
            }
        }
        return out;
    }

    @Override
    public void handle(MiniHttpServer.Exchange exchange) throws IOException {
        Call call = new Call(exchange, "");
        try {
            if ("POST".equals(call.method)) {
                upload(call);
            } else if ("GET".equals(call.method) || "HEAD".equals(call.method)) {
                serve(call);
            } else {
                call.status(405);
            }
        } catch (RuntimeException e) {
            call.text(500, "Server Error: " + e);
        }
    }

    private void upload(Call call) throws IOException {
        Upload u = new Upload();
        try {
            u.userId = Long.parseLong(call.param("userId").trim());
            u.dialogId = Long.parseLong(call.param("dialogId").trim());
            u.dialogLineId = Long.parseLong(call.param("dialogLineId").trim());
            u.taskId = Integer.parseInt(call.param("taskId").trim());
            u.typecode = Integer.parseInt(call.param("typecode").trim());
        } catch (RuntimeException e) {
            call.text(400, "userId, dialogId, dialogLineId, taskId and typecode are required numbers");
            return;
        }
        byte[] file = call.files.get("file");
        u.fileBytes = file == null ? 0 : file.length;
        if (u.typecode == 3) {
            try {
                u.score = Double.parseDouble(call.param("score").trim());
            } catch (RuntimeException e) {
                call.text(400, "typecode 3 needs a numeric score");
                return;
            }
            if (u.fileBytes == 0) {
                call.text(400, "typecode 3 needs the recording");
                return;
            }
        } else if (u.typecode == 2) {
            try {
                u.studyVobResult = Integer.parseInt(call.param("studyVobResult").trim());
            } catch (RuntimeException e) {
                call.text(400, "typecode 2 needs studyVobResult");
                return;
            }
        } else {
            call.text(400, "unknown typecode " + u.typecode);
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : call.params.entrySet()) {
            for (String v : e.getValue()) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(v);
            }
        }
        sb.append("&fileBytes=").append(u.fileBytes);
        u.fields = sb.toString();
        uploads.add(u);
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 1);
        answer.addProperty("uploadId", uploads.size());
        call.json(200, answer);
    }

    private void serve(Call call) throws IOException {
        byte[] data = generated.get(call.path);
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        if (data == null && !call.path.isEmpty() && !call.path.contains("..")) {
            File f = new File(media, call.path.startsWith("media/") ? call.path.substring("media/".length()) : call.path);
            if (!f.isFile()) {
                f = new File(media, "placeholder." + PLACEHOLDER.getOrDefault(ext, "none"));
            }
            if (f.isFile()) {
                data = readFile(f);
            }
        }
        if (data == null) {
            call.text(404, "Not found: " + call.path);
            return;
        }
        String type = TYPES.getOrDefault(ext, "application/octet-stream");
        call.send(200, type, data, "public, max-age=86400");
    }

    private static byte[] readFile(File f) throws IOException {
        return Call.readAll(new FileInputStream(f));
    }

    private static final Map<String, String> PLACEHOLDER = new HashMap<String, String>();
    private static final Map<String, String> TYPES = new LinkedHashMap<String, String>();

    static {
        for (String e : new String[] {"png", "jpg", "jpeg", "gif"}) {
            PLACEHOLDER.put(e, "png");
        }
        for (String e : new String[] {"mp4", "m3u8", "3gp"}) {
            PLACEHOLDER.put(e, "mp4");
        }
        for (String e : new String[] {"mp3", "m4a", "aac"}) {
            PLACEHOLDER.put(e, "mp3");
        }
        PLACEHOLDER.put("apk", "apk");
        PLACEHOLDER.put("html", "html");
        PLACEHOLDER.put("xml", "xml");
        TYPES.put("png", "image/png");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("gif", "image/png");
        TYPES.put("mp4", "video/mp4");
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("m4a", "audio/mp4");
        TYPES.put("apk", "application/vnd.android.package-archive");
        TYPES.put("html", "text/html; charset=utf-8");
        TYPES.put("xml", "text/xml; charset=utf-8");
        TYPES.put("spx", "audio/ogg");
    }
}
