// Stand-in for the app's backend: the translation, speech, document, image-text, speech-synthesis,
// temporary-credential and usage endpoints. Results are plain and computed from the input: a
// translation is the text tagged with the target language, recognition is derived from the audio
// or image, synthesis is a tone whose length follows the text.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Services registers its handlers by request path through register, and most handlers call
 * c.user() before reading the request. Two maps carry state between calls, so clients must use
 * them in order. fileTrans stores the finished document at once under a new requestId.
 * fileTransQuery, given that id as "text", returns status 0 on the first query for it, then status
 * 1 with the file URL, type and name. speechMake stores a wav under the part of the file name
 * before its first dot, which speechQuery expects as history_id. usageSubmit adds each decrypted
 * duration to the user's running total while holding that user's lock.
 */
final class Services {

    private static final String[] COLOURS = {"黑", "白", "灰", "红", "橙", "黄", "绿", "青", "蓝", "紫"};

    private final BackendServer server;
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();      // requestId -> document job
    private final Map<String, String> speech = new ConcurrentHashMap<>(); // history id -> stored wav

    /** A document translation: its result is stored at once and reported done from the second query. */
    private static final class Job {
        final String file;
        final String ext;
        final String name;
        private int queries;

        Job(String file, String ext, String name) {
            this.file = file;
            this.ext = ext;
            this.name = name;
        }

        synchronized boolean firstQuery() {
            return queries++ == 0;
        }
    }

    Services(BackendServer server) {
        this.server = server;
    }

    void register(Map<String, BackendServer.Route> routes) {
        routes.put("/fanyi/transText", this::transText);
        routes.put("/fanyi/voiceTrans", this::voiceTrans);
        routes.put("/fanyi/fileTrans", this::fileTrans);
        routes.put("/fanyi/fileTransQuery", this::fileTransQuery);
        routes.put("/video/flashRecognizer2", this::flashRecognizer);
        routes.put("/task/getTencentFederationToken", this::credentials);
        routes.put("/asrRealtime/checkBeforeAsrRealtime", c -> {
            c.user();
            return "";
        });
        routes.put("/asrRealtime/asrRealtimeResultSubmit", this::usageSubmit);
        routes.put("/peiyin/PeiYinMake", this::speechMake);
        routes.put("/peiyin/PeiYinMakeQueryById", this::speechQuery);
        routes.put("/peiyin/aliOCR", this::imageText);
    }

    static String translate(String text, String to) {
        return "[" + to + "] " + text;
    }

    private static byte[] base64(String s) throws BackendServer.Fail {
        try {
            return Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new BackendServer.Fail(400, "Base64数据错误");
        }
    }

    private Object transText(BackendServer.Call c) throws Exception {
        c.user();
        JSONObject req = c.json();
        String txt = req.optString("txt");
        String to = req.optString("to");
        if (txt.trim().isEmpty()) {
            return new JSONObject().put("error_code", "54000").put("error_msg", "翻译内容为空").toString();
        }
        JSONObject pair = new JSONObject().put("src", txt).put("dst", translate(txt, to));
        return new JSONObject().put("from", req.optString("from")).put("to", to)
                .put("trans_result", new JSONArray().put(pair)).toString();
    }

    private Object voiceTrans(BackendServer.Call c) throws Exception {
        c.user();
        JSONObject req = c.json();
        short[] pcm = Audio.samples(base64(req.optString("voice")));
        JSONObject out = new JSONObject();
        if (pcm.length < Audio.RATE / 2) {
            return out.put("code", 20200).put("msg", "说话时间太短").toString();
        }
        String source = Audio.recognise(pcm);
        if (source.isEmpty()) {
            return out.put("code", 20201).put("msg", "没有识别到语音").toString();
        }
        String target = translate(source, req.optString("to"));
        JSONObject data = new JSONObject().put("source", source).put("target", target)
                .put("target_tts", Base64.getEncoder().encodeToString(Audio.synthesise(target)));
        return out.put("code", 0).put("msg", "success").put("data", data).toString();
    }

    private Object fileTrans(BackendServer.Call c) throws Exception {
        c.user();
        JSONObject req = c.json();
        byte[] doc = base64(req.optString("input_content"));
        String ext = req.optString("input_format").trim().toLowerCase();
        if (doc.length == 0 || ext.isEmpty()) {
            throw new BackendServer.Fail(400, "文件内容或格式为空");
        }
        if (ext.equals("txt")) {
            doc = translate(new String(doc, StandardCharsets.UTF_8), req.optString("to")).getBytes(StandardCharsets.UTF_8);
        } else if (ext.equals("docx") || ext.equals("xlsx") || ext.equals("pptx")) {
            doc = translateOffice(doc, req.optString("to"));
        }
        String requestId = server.newId();
        String name = req.optString("input_filename").trim();
        jobs.put(requestId, new Job(server.storeFile(ext, doc), ext, name.isEmpty() ? requestId : name));
        return new JSONObject().put("code", 0).put("msg", "success")
                .put("data", new JSONObject().put("requestId", requestId)).toString();
    }

    /** Office zip formats: the text of each run is translated, every other entry stays as it came. */
    private static byte[] translateOffice(byte[] doc, String to) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int entries = 0;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(doc));
             ZipOutputStream zip = new ZipOutputStream(out)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; entries++) {
                byte[] bytes = in.readAllBytes();
                String name = entry.getName();
                String tag = name.equals("word/document.xml") ? "w:t" : name.equals("xl/sharedStrings.xml") ? "t"
                        : name.matches("ppt/slides/slide\\d+\\.xml") ? "a:t" : null;
                if (tag != null) {
                    Matcher m = Pattern.compile("(<" + tag + "(?:\\s[^>]*)?>)([^<]+)(</" + tag + ">)")
                            .matcher(new String(bytes, StandardCharsets.UTF_8));
                    StringBuffer xml = new StringBuffer();
                    while (m.find()) {
                        String text = translate(unescape(m.group(2)), to);
                        String run = m.group(1) + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + m.group(3);
                        m.appendReplacement(xml, Matcher.quoteReplacement(run));
                    }
                    bytes = m.appendTail(xml).toString().getBytes(StandardCharsets.UTF_8);
                }
                zip.putNextEntry(new ZipEntry(name));
                zip.write(bytes);
                zip.closeEntry();
            }
        } catch (ZipException e) {
            entries = 0;
        }
        if (entries == 0) {
            throw new BackendServer.Fail(400, "文件格式错误");
        }
        return out.toByteArray();
    }

    private static String unescape(String xml) {
        Matcher m = Pattern.compile("&(#x?)?(\\w+);").matcher(xml);
        StringBuffer text = new StringBuffer();
        while (m.find()) {
            String name = m.group(2);
            String c = m.group(1) != null ? new String(Character.toChars(Integer.parseInt(name, m.group(1).length() == 2 ? 16 : 10)))
                    : name.equals("lt") ? "<" : name.equals("gt") ? ">" : name.equals("amp") ? "&"
                    : name.equals("quot") ? "\"" : name.equals("apos") ? "'" : m.group();
            m.appendReplacement(text, Matcher.quoteReplacement(c));
        }
        return m.appendTail(text).toString();
    }

    private Object fileTransQuery(BackendServer.Call c) throws Exception {
        Job job = jobs.get(c.json().optString("text"));
        JSONObject data = new JSONObject();
        if (job == null) {
            data.put("status", 2).put("reason", "翻译任务不存在");
        } else if (job.firstQuery()) {
            data.put("status", 0);
        } else {
            data.put("status", 1).put("fileSrcUrl", BackendServer.fileUrl(job.file))
                    .put("outPutDocType", job.ext).put("name", job.name);
        }
        return new JSONObject().put("code", 0).put("msg", "success").put("data", data).toString();
    }

    private Object flashRecognizer(BackendServer.Call c) throws Exception {
        c.user();
        BackendServer.Part part = c.part("file");
        String name = part.filename.toLowerCase();
        boolean audio = Audio.isWav(part.bytes) || name.endsWith(".pcm") || name.endsWith(".wav");
        String text = audio ? Audio.recognise(Audio.samples(part.bytes))
                : "视频 " + (part.bytes.length + 1023) / 1024 + " KB";
        JSONObject result = new JSONObject().put("text", text);
        return new JSONObject().put("flash_result", new JSONArray().put(result)).toString();
    }

    private Object credentials(BackendServer.Call c) throws Exception {
        c.user();
        JSONObject credentials = new JSONObject().put("Token", server.randomHex(32))
                .put("TmpSecretId", "TMP" + server.randomHex(16)).put("TmpSecretKey", server.randomHex(16));
        return BackendServer.encrypt(new JSONObject().put("Credentials", credentials).toString(), BackendServer.STS_KEY);
    }

    private Object usageSubmit(BackendServer.Call c) throws Exception {
        BackendServer.User user = c.user();
        long ms;
        try {
            ms = Long.parseLong(BackendServer.decrypt(c.json().optString("totalTime"), BackendServer.CLIENT_KEY).trim());
        } catch (Exception e) {
            throw new BackendServer.Fail(400, "时长数据错误");
        }
        if (ms < 0) {
            throw new BackendServer.Fail(400, "时长数据错误");
        }
        long total;
        synchronized (user) {
            user.usageMs += ms;
            total = user.usageMs;
        }
        return new JSONObject().put("totalTime", total);
    }

    private Object speechMake(BackendServer.Call c) throws Exception {
        String text = c.json().optString("make_content").replace("#!200ms#", "").trim();
        if (text.isEmpty()) {
            throw new BackendServer.Fail(400, "朗读内容为空");
        }
        String file = server.storeFile("wav", Audio.synthesise(text));
        String id = file.substring(0, file.indexOf('.'));
        speech.put(id, file);
        return id;
    }

    private Object speechQuery(BackendServer.Call c) throws Exception {
        String file = speech.get(c.json().optString("history_id"));
        if (file == null) {
            throw new BackendServer.Fail(500, "配音记录不存在");
        }
        return new JSONObject().put("resultAudioUrl", BackendServer.TTS_URL + "/files/" + file);
    }

    private Object imageText(BackendServer.Call c) throws Exception {
        c.user();
        byte[] bytes = server.readLocalUrl(c.json().optString("imgUrl"));
        if (bytes == null) {
            throw new BackendServer.Fail(400, "无法读取图片");
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) {
            throw new BackendServer.Fail(400, "图片格式不支持");
        }
        String text = "图片 " + image.getWidth() + "x" + image.getHeight() + " 主色" + dominantColour(image);
        return new JSONObject().put("text", text).toString();
    }

    /** The colour name most of a grid of up to 100x100 sampled pixels falls into. */
    private static String dominantColour(BufferedImage image) {
        int[] counts = new int[COLOURS.length];
        int stepX = Math.max(1, image.getWidth() / 100);
        int stepY = Math.max(1, image.getHeight() / 100);
        float[] hsb = new float[3];
        for (int y = 0; y < image.getHeight(); y += stepY) {
            for (int x = 0; x < image.getWidth(); x += stepX) {
                int rgb = image.getRGB(x, y);
                Color.RGBtoHSB((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff, hsb);
                counts[colourIndex(hsb[0] * 360, hsb[1], hsb[2])]++;
            }
        }
        int best = 0;
        for (int i = 1; i < counts.length; i++) {
            if (counts[i] > counts[best]) {
                best = i;
            }
        }
        return COLOURS[best];
    }

    private static int colourIndex(float hue, float saturation, float brightness) {
        if (brightness < 0.2f) {
            return 0;
        }
        if (saturation < 0.15f) {
            return brightness > 0.85f ? 1 : 2;
        }
        float[] limits = {15, 45, 70, 165, 195, 260, 345};
        for (int i = 0; i < limits.length; i++) {
            if (hue < limits[i]) {
                return 3 + i;
            }
        }
        return 3;
    }
}
