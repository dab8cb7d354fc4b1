/*
 * Imports poster templates from a folder picked through the storage access framework. Each
 * numbered subfolder holds a JSON manifest named after it, plus asset files whose names end with
 * the folder name. apply walks the tree and calls importTemplate for each subfolder.
 * importTemplate parses the first layout into a Design with a background, locked fixed images,
 * images and text layers, copying each asset into the app's "gather" directory through
 * downloadAsset. A successful save records the folder in CacheManager so later runs skip it, and
 * deletes the source folder.
 */
package app.template;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import log.Logger;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;

import app.text.BackgroundLayer;
import app.text.ImageLayer;
import app.text.TextElement;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import app.storage.CacheManager;

import app.resources.AppContext;

import app.config2.PosterDatabase;

import app.drawing.design.Design;

import app.manager.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.storage.BackupFileSource;

import app.drawing.model.CropParams;

import app.files.FileDownloader;



/**
 * 导入模板
 */
public class TemplateImporter implements Function<String, Integer> {

    /**
     * Returns how many subfolders were imported, and throws when the tree cannot be read. Only
     * readable directories whose names are all digits, such as "1024", are tried. A failure in one
     * folder does not stop the rest.
     */
    @Override
    public Integer apply(@NonNull String dpath) throws Exception {
        if (!dpath.toLowerCase().contains("PosterV3")) {
            new Throwable("获取目录失败!");
        }
        DocumentFile dir = DocumentFile.fromTreeUri(AppContext.getContext(), Uri.parse(dpath));
        if (!dir.isDirectory() || !dir.canRead()) {
            throw new Exception("目录无读取权限!");
        }
        int num = 0;
        for (DocumentFile directory : dir.listFiles()) {
            if (!directory.isDirectory() || !directory.canRead() || !directory.getName().matches("[0-9]+")) {
                continue;
            }
            if (importTemplate(directory)) {
                num++;
            }
        }
        return num;
    }

    /**
     * 添加模板文件
     *
     * @param dir document dir file
     * @return boolean
     */
    public final boolean importTemplate(DocumentFile dir) {
        // The "gather_ptu_" key is written only after a successful save, so a folder already
        // imported returns false without reading anything.
        String dirName = dir.getName();
        if (CacheManager.getInstance().contains("gather_ptu_" + dirName)) {
            return false;
        }
        DocumentFile cfg = dir.findFile(dirName + ".json");
        if (cfg == null) {
            Logger.warn("获取模版配置失败!", dirName);
            return false;
        }
        // Only data.layouts[0] is used. A missing section, unparseable JSON or an id below 1 ends
        // the import with false.
        String json = readUriText(cfg.getUri());
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            JSONObject data = jsonObject.optJSONObject("data");
            JSONArray array = data == null ? null : data.optJSONArray("layouts");
            jsonObject = array == null ? null : array.optJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null || jsonObject.optInt("id", -1) < 1) {
            Logger.warn("解析清单文件失败!", dirName);
            return false;
        }

        Design design = new Design();
        design.setWidth(jsonObject.optInt("width", 0));
        design.setHeight(jsonObject.optInt("height", 0));
        BackgroundLayer background = new BackgroundLayer(design.getWidth(), design.getHeight());
        // The background image and color are independent. A found image covers the full 0..1 crop.
        // bgcolor defaults to white, and an unparseable value falls back to black.
        String bgImage = downloadAsset(dir, dirName, jsonObject.optString("bgpic", ""));
        if (!TextUtils.isEmpty(bgImage)) {
            background.setUri(bgImage);
            background.setCrop(new CropParams(0f, 0f, 1f, 1f));
        }
        background.setBackground(parseColor(jsonObject.optString("bgcolor", "#FFFFFF")));
        design.setBackground(background);
        JSONArray fixeds = jsonObject.optJSONArray("fixeds");
        if (fixeds != null) {
            for (int i = 0, l = fixeds.length(); i < l; i++) {
                JSONObject obj = fixeds.optJSONObject(i);
                // Fixed images become layers locked in both position and scale, while the images
                // array below locks only scale. Entries without a url, without a matching asset,
                // or without a four-part rect are skipped.
                if (obj == null || !obj.has("url")) {
                    continue;
                }
                String fixedUrl = downloadAsset(dir, dirName, obj.optString("url", ""));
                if (TextUtils.isEmpty(fixedUrl)) {
                    continue;
                }
                ImageLayer layer = new ImageLayer();
                layer.setUri(fixedUrl);
                layer.setCrop(new CropParams(0f, 0f, 1f, 1f));
                layer.setRotation(obj.optInt("angle", 0));
                // Opacity is a percentage, so 50 becomes alpha 0.5 and a missing value gives 1.0.
                layer.setAlpha(obj.optInt("opacity", 100) / 100f);
                layer.setLock(true);
                layer.setLockScale(true);

                // A rect such as "10px,20px,300px,400px" becomes resize(10, 20, 300, 400). A
                // non-numeric part becomes 0, and any other part count drops the layer.
                String[] rect = obj.optString("rect", "").replace("px", "").split(",");
                if (rect.length == 4) {
                    layer.resize(parseIntOrZero(rect[0]), parseIntOrZero(rect[1]), parseIntOrZero(rect[2]), parseIntOrZero(rect[3]));
                } else {
                    continue;
                }
                design.getLayers().add(layer);
            }
        }
        JSONArray images = jsonObject.optJSONArray("images");
        if (images != null) {
            for (int i = 0, l = images.length(); i < l; i++) {
                JSONObject obj = images.optJSONObject(i);
                if (obj == null || !obj.has("imgurl")) {
                    continue;
                }
                String imageUrl = downloadAsset(dir, dirName, obj.optString("imgurl", ""));
                if (TextUtils.isEmpty(imageUrl)) {
                    continue;
                }
                ImageLayer layer = new ImageLayer();
                layer.setUri(imageUrl);
                layer.setCrop(new CropParams(0f, 0f, 1f, 1f));
                layer.setRotation(obj.optInt("angle", 0));
                layer.setAlpha(obj.optInt("opacity", 100) / 100f);
                layer.setLockScale(true);

                String[] rect = obj.optString("rect", "").replace("px", "").split(",");
                if (rect.length == 4) {
                    layer.resize(parseIntOrZero(rect[0]), parseIntOrZero(rect[1]), parseIntOrZero(rect[2]), parseIntOrZero(rect[3]));
                } else {
                    continue;
                }
                design.getLayers().add(layer);
            }
        }
        JSONArray texts = jsonObject.optJSONArray("texts");
        if (texts != null) {
            for (int i = 0, l = texts.length(); i < l; i++) {
                JSONObject obj = texts.optJSONObject(i);
                if (obj == null || !obj.has("content")) {
                    continue;
                }
                String value = obj.optString("content", "");
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                TextElement layer = new TextElement();
                layer.setVal(value);


                String[] rect = obj.optString("rect", "").replace("px", "").split(",");
                if (rect.length == 4) {
                    layer.resize(parseIntOrZero(rect[0]), parseIntOrZero(rect[1]), parseIntOrZero(rect[2]), parseIntOrZero(rect[3]));
                    layer.setRotation(obj.optInt("angle", 0));
                    layer.setColor(parseColor(obj.optString("fontcolor", "")));
                    layer.setSize(obj.optInt("fontsize", 0));
                    String hAlign = obj.optString("textalign", "");
                    // Horizontal alignment maps "left" to 0, "right" to 2, and anything else,
                    // including a missing value, to 1. valign maps "top", "bottom" and the rest
                    // the same way. Letter spacing defaults to 1 and line spacing to 0.
                    layer.setAlign("left".equals(hAlign) ? 0 : ("right".equals(hAlign) ? 2 : 1));
                    layer.setAlpha(obj.optInt("opacity", 100) / 100f);

                    String vAlign = obj.optString("valign", "");
                    layer.setLineAlign("top".equals(vAlign) ? 0 : ("bottom".equals(vAlign) ? 2 : 1));
                    layer.setLetterSpacing((float) obj.optDouble("letterspacing", 1));
                    layer.setLineSpacing((float) obj.optDouble("linespacing", 0));

                } else {
                    continue;
                }
                design.getLayers().add(layer);
            }
        }
        // Scaling both axes by the same factor leaves the width/height ratio passed to saveWork
        // unchanged.
        design.scale(1.44f, 1.44f);
        // The cover is also looked up through downloadAsset, so the folder must contain "thumbs" +
        // dirName + ".png" followed by dirName again. When that file is missing, the cover is
        // null.
        String cover = downloadAsset(dir, dirName, "thumbs" + dirName + ".png");
        PosterDatabase dbHandler = PosterDatabase.getInstance();
        long result = dbHandler.saveWork(-1L, -1L, design.getWidth() * 1.0f / design.getHeight(),
                cover, new Gson().toJson(design), dirName, true);
        // The folder is marked and deleted only for a positive result. On failure it stays in
        // place, so a later run can retry it.
        if (result > 0) {
            CacheManager.getInstance().put("gather_ptu_" + dirName, "ok", 0L);
            dir.delete();
            return true;
        }

        return false;
    }

    /**
     * Maps a manifest file name to its asset, copies it into the "gather" directory and returns
     * the copy's content URI string, or null. Any query after "?" is dropped: for "bg.png?v=2" in
     * folder "123", it looks up "bg.png123" and saves "ptu_123_bg.png".
     */
    public final String downloadAsset(DocumentFile folder, String folderName, String fileName) {

        if (TextUtils.isEmpty(folderName) || TextUtils.isEmpty(fileName)) {
            return null;
        }
        String target = null;
        int pos = fileName.indexOf("?");
        // 资源文件名在前, 目录名在后
        DocumentFile assetFile = folder.findFile((pos > 0 ? fileName.substring(0, pos) : fileName) + folderName);
        if (assetFile == null) {
            return null;
        }
        File saveDir = ServiceLocator.get(BackupFileSource.class).getDirectory(AppContext.getContext(), "gather");
        File saveFile = new File(saveDir,
                "ptu_" + folderName + "_" + (pos > 0 ? fileName.substring(0, pos) : fileName));
        // Refuses names whose canonical path would land outside the save directory, such as one
        // containing "../".
        if (!isInsideDir(saveDir, saveFile)) {
            return null;
        }
        saveFile = FileDownloader.copy(assetFile.getUri(), saveFile);
        if (saveFile != null) {
            target = AppContext.getFileUri(saveFile).toString();
        }
        return target;
    }

    /**
     * Compares canonical paths with a trailing separator, so "/x/gather2/a" is not counted as
     * inside "/x/gather". A null dir resolves to the current directory, and any IOException counts
     * as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = (dir == null ? new File("") : dir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Accepts anything Color.parseColor does, such as "#RRGGBB" or a named color. Empty or
     * malformed input yields black instead of throwing.
     */
    public final int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Color.BLACK;
    }

    /**
     * Returns 0 for null, blank, non-numeric or out-of-range text. Rect parts with surrounding
     * spaces, such as " 20", also give 0.
     */
    public final int parseIntOrZero(String text) {
        int value = 0;
        try {
            value = Integer.parseInt(text);
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Reads the whole document with each line trimmed and joined without line breaks, which leaves
     * JSON parseable unless a string value spans lines. On any read error, it logs and returns
     * whatever was read so far, possibly nothing.
     */
    public final String readUriText(Uri uri) {
        StringBuilder text = new StringBuilder();
        BufferedReader readBr = null;
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(AppContext.getContext().getContentResolver().openInputStream(uri));
            readBr = new BufferedReader(reader);
            String line;
            while ((line = readBr.readLine()) != null) {
                text.append(line.trim());
            }
        } catch (Exception e) {
            Logger.debug("加载失败:" + e.getMessage());
        } finally {
            if (readBr != null) {
                try {
                    readBr.close();
                } catch (Exception e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return text.toString();
    }
}
