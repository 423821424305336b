package com.belribex.lolicam;

import com.belribex.macaronpink.R;

public final class AppPaths {
  /** 根目录 */
  public static final String rootDir = StoragePathUtil.getRootPath(LoliCamApplication.instance);
  public static final String workDir = rootDir + "/" + LoliCamApplication.instance.getString(R.string.f_);

  /**
   * Rebuilt on each call, unlike workDir.
   */
  public static String getSubDir() {
    return rootDir + "/" + LoliCamApplication.instance.getString(R.string.fu);
  }

  public static String fontDirName = LoliCamApplication.instance.getString(R.string.ft);

  public static String galleryDirName = LoliCamApplication.instance.getString(R.string.fg);

  /** Link carried by a video share (the local file is not sent): the app's server address. */
  public static String shareVideoUrl = ApiConfig.baseUrl;

  /** 获取内部存储路径 */
  public static String getFilesDirPath() {
    // App-private files directory, returned as an absolute path.
    return LoliCamApplication.instance.getFilesDir().getAbsolutePath();
  }
}
