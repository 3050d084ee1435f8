/*
 * Static helpers for building file paths and URLs, deleting files and directory trees, checked
 * casts, random numbers and ids, converting between strings and streams, and sorting request
 * parameters. The methods keep no shared state. getUIConfig hands the stored UI config from
 * ClientUtil to ClientUtil's parser, and requestParamSort depends on the nested comparator.
 */
package com.velberia.ksgkefu.util;

import android.content.Context;
import android.text.TextUtils;

import com.velberia.ksgkefu.model.UIConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;

/**
 * 工具类
 * 
 */
public final class Utility {

  /** 合并路径 */
  public static String combinePath(String path, String... subpath) {
    // Each subpath is added as a child of the path so far, so ("/a", "b", "c") gives "/a/b/c". A
    // relative start is made absolute against the process working directory.
    File file = new File(path);
    for (String sub : subpath) {
      file = new File(file, sub);
    }
    return file.getAbsolutePath();
  }

  /** 合并Url */
  public static String combineUrl(String host, String... subArray) {
    try {
      URL url = new URL(host);
      for (String sub : subArray) {
        // Each segment is resolved below the URL so far, so ("http://h/a", "b", "c") gives
        // "http://h/a/b/c".
        url = new URL(url.getPath().endsWith("/") ? url : new URL(url + "/"), sub);
      }
      return url.toString();
    } catch (MalformedURLException e) {
      // A malformed host or segment gives null instead of an exception, so callers must check the
      // result.
      return null;
    }
  }

  /**
   * 类型转换
   * 
   * @param <T>
   *            目标类型
   * @param obj
   *            对象实例
   * @param cls
   *            目标类型的Class
   * @return 转换后的对象，无法转换时返回null
   */
  public static <T> T convert(Object obj, Class<T> cls) {
    // A null object and an object of the wrong type both give null, so a null result cannot tell
    // these cases apart.
    if (obj != null && cls.isInstance(obj)) {
      return cls.cast(obj);
    }
    return null;
  }

  /**
   * Deletes a directory tree depth first and returns false when the path is missing, is a plain
   * file, or cannot be listed. The return value shows only that the walk ran, because the results
   * of the delete calls are not checked.
   */
  public static boolean delDir(String url) {
    File file = new File(url);

    if (file.exists()) {
      if (file.isFile()) {
        return false;
      }
      File[] list = file.listFiles();
      if (list == null) {
        return false;
      }
      for (File f : list) {
        if (f.isFile()) {
          f.delete();
        } else if (f.isDirectory()) {
          delDir(f.getAbsolutePath());
        }
      }
      // The directory itself is deleted last, because File.delete cannot remove a directory that
      // still has entries.
      file.delete();
      return true;
    } else {
      return false;
    }
  }

  /**
   * 删除path指定的文件，如果path是一个目录，则不删除
   * 
   * @param path
   * @return 如果path指定的文件不存在，返回true；如果path是目录，返回false；否则执行删除，并返回删除结果boolean值
   * */
  public static boolean delFile(String path) {
    // A null or empty path counts as nothing to delete and returns true.
    if (TextUtils.isEmpty(path)) {
      return true;
    }

    File f = new File(path);

    if (f.isDirectory()) {
      return false;
    }

    if (f.exists()) {
      return f.delete();
    }
    return true;
  }

  /**
   * check for specific file is exist.
   */
  public static boolean fileExist(String dir) {
    File f = new File(dir);
    return f.exists();
  }

  public static String getFileExt(File file) {
    String fileName = file.getName();
    // lastIndexOf gives -1 when there is no dot, so the whole name comes back ("README" gives
    // "README"), while "a.tar.gz" gives "gz".
    return fileName.substring(fileName.lastIndexOf(".") + 1);
  }

  public static int getRndNumber(int min, int max) {
    // The result lies in [min, max] inclusive, but both ends are half as likely as the inner
    // values. For min 1 and max 3, rounding maps [1,1.5) to 1, [1.5,2.5) to 2 and [2.5,3) to 3.
    return (int) Math.round(Math.random() * (max - min) + min);
  }

  public static UIConfig getUIConfig(Context context) {
    return ClientUtil.getUIConfigFromString(ClientUtil.readUIConfig(context));
  }

  public static String getUuid() {
    // Removing the four dashes leaves 32 hex characters.
    return UUID.randomUUID().toString().replace("-", "");
  }

  public static <T> void requestParamSort(List<T> params) {
    // Sorts by each NameValuePair's value, not its name, and any other element type makes compare
    // throw ClassCastException.
    Collections.sort(params, new KsgKefuComparator(
        KsgKefuComparator.REQUEST_PARAM_SORT));
  }

  public static int str2Int(String str, int def) {
    try {
      // parseInt also throws NumberFormatException for null, so a null input returns def as well.
      return Integer.parseInt(str);
    } catch (NumberFormatException e) {
      return def;
    }
  }

  /**
   * convert string to inputstream
   * 
   */
  public static InputStream str2Stream(String str) {
    // getBytes uses the platform default charset.
    return new ByteArrayInputStream(str.getBytes());
  }

  public static String stream2Str(InputStream in, String charsetName) {
    // Reads one char at a time. Any exception, including an unsupported charset name, is swallowed
    // and the text read so far is returned. The stream is left open for the caller.
    StringBuffer out = new StringBuffer();
    try {
      InputStreamReader reader = new InputStreamReader(in, charsetName);
      int b;
      while ((b = reader.read()) != -1) {
        out.append((char) b);
      }
    } catch (Exception e) {
      // do nothing
    }
    return out.toString();
  }

  public static class KsgKefuComparator implements Comparator<Object> {
    public static final int REQUEST_PARAM_SORT = 1;
    protected int type;

    public KsgKefuComparator(int type) {
      this.type = type;
    }

    @Override
    public final int compare(Object object1, Object object2) {
      // With any type other than REQUEST_PARAM_SORT, every pair compares as 1.
      int ret = 1;
      if (this.type == KsgKefuComparator.REQUEST_PARAM_SORT) {
        NameValuePair left = (NameValuePair) object1;
        NameValuePair right = (NameValuePair) object2;
        // Values compare as strings, so "10" sorts before "9".
        ret = left.getValue().compareTo(right.getValue());
      }
      return ret;
    }

  }
}
