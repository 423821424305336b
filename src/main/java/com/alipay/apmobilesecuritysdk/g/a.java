/*
 * Keeps small string values encrypted with CryptoUtils under its shared key, in two backends: a
 * JSON object per name (loaded through PropertyStore, written to a JVM system property and
 * mirrored to a file on external storage) and a named preference store reached through PrefsUtils.
 * Writers encrypt before storing and readers decrypt after loading with the same CryptoUtils key.
 * Both property-backed methods synchronize on the class, so one write's load, merge and store
 * steps cannot interleave with another's. Every method swallows its errors and reports failure as
 * null or as a silent no-op.
 */
package com.alipay.apmobilesecuritysdk.g;

import android.content.Context;
import android.os.Environment;

import com.belribex.lolicam.CryptoUtils;
import com.belribex.lolicam.PrefsUtils;
import com.belribex.lolicam.PropertyStore;
import com.belribex.lolicam.StorageUtils;
import com.belribex.lolicam.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class a
{
    /**
     * 获取系统property存储的信息。
     * 
     * @param sName
     *            保存在系统property上的，用于存储数据的key。
     * @param sKey
     *            需要存储数据的字段名。
     * @return 返回系统property中的字段内容，如果没有查到，返回空。
     */
    public static String a(String sName, String sKey)
    {
        synchronized (a.class) {
            if (StringUtils.isEmpty(sName) || StringUtils.isEmpty(sKey))
                return null;

            try {
                // 获取原始数据
                String jsonStr = PropertyStore.load(sName);
                // An empty or missing stored object means nothing was written under sName, so
                // control falls through to null.
                if (!StringUtils.isEmpty(jsonStr)) {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // getString throws JSONException when sKey is absent; the catch below turns
                    // that into null, as it does for malformed JSON or a failed decryption.
                    String encryptedValue = jsonObject.getString(sKey);
                    if (StringUtils.isEmpty(encryptedValue))
                        return null;

                    // 解密并返回
                    return CryptoUtils.decrypt(CryptoUtils.getKey(), encryptedValue);
                }
            } catch (Throwable e) {}

            return null;
        }
    }
    
    /**
     * 获取sp存储的数据。
     * 
     * @param ctx 上下文。
     * @param sSPName 配置名称。
     * @param sKey 需要存储数据的字段名。
     * @return 返回sp中的字段内容，如果没有查到，返回空。
     */
    public static String a(Context ctx, String sSPName, String sKey) {
        if (ctx == null || StringUtils.isEmpty(sSPName))
            return null;

        if (StringUtils.isEmpty(sKey))
            return null;

        try {
            // 读取数据
            String encryptedValue = PrefsUtils.getString(ctx, sSPName, sKey, "");
            if (StringUtils.isEmpty(encryptedValue))
                return null;

            // 解密后返回
            return CryptoUtils.decrypt(CryptoUtils.getKey(), encryptedValue);
        } catch (Throwable e) {}

        return null;
    }

    /**
     * 将数据保存到system property中，并且同步到文件。
     * 
     * @param sName
     *            保存在系统property上的，用于存储数据的key。
     * @param sKey
     *            需要存储数据的字段名。
     * @param sValue
     *            需要存储数据的字段值。
     */
    public static void a(String sName, String sKey, String sValue) {
        synchronized (a.class) {

            if (StringUtils.isEmpty(sName) || StringUtils.isEmpty(sKey))
                return;

            try {
                // 获取原始数据
                String originalJSONStr = PropertyStore.load(sName);
                // Starting from the existing object keeps the other keys stored under sName; a
                // stored value that does not parse is replaced by an empty object, which drops its
                // old keys.
                JSONObject jsonObject = new JSONObject();

                if (StringUtils.isNotEmpty(originalJSONStr)) {
                    try {
                        jsonObject = new JSONObject(originalJSONStr);
                    } catch (Exception e) {
                        jsonObject = new JSONObject();
                    }
                }
                // 将数据插入。
                // 加密并存入
                sValue = CryptoUtils.encrypt(CryptoUtils.getKey(), sValue);
                jsonObject.put(sKey, sValue);
                originalJSONStr = jsonObject.toString();

                // 写入property
                try {
                    // A failed property write, such as a SecurityException from
                    // System.setProperty, is ignored so that the file copy is still attempted.
                    if (!StringUtils.isEmpty(originalJSONStr))
                        System.setProperty(sName, originalJSONStr);
                } catch (Throwable e0) {}

                // 写入文件。
                if (StorageUtils.isSdCardAvailable()) {
                    String data = originalJSONStr;
                    // The path is relative to the external storage root, e.g. name "abc" gives
                    // <external>/.SystemConfig/abc; the parent directory is created the first time
                    // the file does not exist.
                    String sFileName = ".SystemConfig" + File.separator + sName;
                    try {
                        if (StorageUtils.isSdCardAvailable()) {
                            File sdcardFile = new File(Environment.getExternalStorageDirectory(), sFileName);
                            if (!sdcardFile.exists())
                                sdcardFile.getParentFile().mkdirs();
                            sFileName = sdcardFile.getAbsolutePath();
                            File outputFile = new File(sFileName);
                            FileWriter out = null;
                            try {
                                // append=false truncates, so the file always holds the whole
                                // current JSON object rather than a history of writes.
                                out = new FileWriter(outputFile, false);
                                out.write(data);
                            } catch (Exception e) {
                                if (null != out)
                                    out.close();
                            } finally {
                                if (null != out) {
                                    try {
                                        out.close();
                                    }
                                    catch (IOException e) {

                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                }

            } catch (Throwable e) {}
        }
    }
    
    /**
     * 将数据保存到sp中。
     * 
     * @param ctx 上下文。
     * @param sSPName 配置名称。
     * @param sKey 需要存储数据的字段名。
     * @param sValue 需要存储数据的字段值。
     */
    public static void a(Context ctx, String sSPName, String sKey, String sValue) {

        if (StringUtils.isEmpty(sSPName) || StringUtils.isEmpty(sKey))
            return;

        if (ctx == null)
            return;

        try {
            // 加密并存入数据
            sValue = CryptoUtils.encrypt(CryptoUtils.getKey(), sValue);
            // The single key goes in a map because PrefsUtils.putStrings takes a batch of entries.
            Map<String, String> config = new HashMap<String, String>();
            config.put(sKey, sValue);
            PrefsUtils.putStrings(ctx, sSPName, config);

        } catch (Throwable e) {}
    }
}
