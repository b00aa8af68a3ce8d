/*
 * Implements UpdateHost on top of the AVLA engine singleton and PathUtils. It installs signature
 * database packages, picks a CPU-specific update directory and builds .conf file paths inside it,
 * and reports key validity, engine and signature library versions, network state and update
 * status. Reports go to whatever listener is held statically in UpdateEventDispatcher. release
 * does nothing.
 */
package com.cyroza.engine.listener.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.cyroza.engine.common.status.StatusUtils;
import com.cyroza.engine.common.storage.PathUtils;
import com.cyroza.engine.report.UpdateEventDispatcher;
import com.cyroza.engine.report.model.ReportProvider;
import com.cyroza.engine.security.AVLA;

import java.io.File;

public class DefaultUpdateHost extends UpdateHost {
  public DefaultUpdateHost(Context context) {
    super(context);
  }

  @Override
  public final int installDatabase(String srcFile, String destDir) {
    // Mode 0 installs without a key and mode 1 with encKey; any return other than 1 becomes -1, so
    // the engine's own error code is not kept.
    return AVLA.getInstance().installPackage(srcFile, 0, destDir, null)
            != 1 ? -1 : 1;
  }

  @Override
  public final int installDatabaseWithKey(String srcFile, String destDir, String encKey) {
    return AVLA.getInstance().installPackage(srcFile, 1, destDir, encKey)
            != 1 ? -1 : 1;
  }

  @Override
  public String getDataDir() {
    return PathUtils.getDataDir(this.context);
  }

  @Override
  public String getCpuConfigPath(String releaseTime) {
    String engineCpuType = "";
    // getCpuPlatform must not return null, or the equals call below throws.
    String cpuSuffix = AVLA.getInstance().getCpuPlatform();
    if (cpuSuffix.equals("x86")) {
      engineCpuType = "x86";
    } else if (cpuSuffix.equals("x86_64")) {
      engineCpuType = "x86/64";
    } else if (cpuSuffix.equals("mips")) {
      engineCpuType = "mips";
    } else if (cpuSuffix.equals("mips64")) {
      engineCpuType = "mips/64";
    } else if (cpuSuffix.startsWith("arm64")) {
      engineCpuType = "64";
    } else if (cpuSuffix.startsWith("armeabi-v7a")) {
      engineCpuType = "v7a";
    } else if (cpuSuffix.startsWith("arm")) {
      engineCpuType = "";
    } else {
      engineCpuType = "unkown";
    }

    String updatePath = PathUtils.getCpuUpdateDir(this.context, engineCpuType);
    String updateConfigPath = null;
    if (TextUtils.isEmpty(updatePath)) {
      return updateConfigPath;
    } else if (TextUtils.isEmpty(releaseTime)) {
      return updateConfigPath;
    } else {
      // File name is the text between "Build " and the closing parenthesis
      releaseTime = releaseTime.substring(releaseTime.indexOf("Build") + 6, releaseTime.indexOf(")")) + ".conf";
      // Adds a separator only when the directory lacks one, so it is never doubled.
      if (updatePath.endsWith(File.separator)) {
        updateConfigPath = updatePath + releaseTime;
      } else {
        updateConfigPath = updatePath + File.separator + releaseTime;
      }

      return updateConfigPath;
    }
  }

  @Override
  public void dispatchResult(ReportProvider result) {
    // The listener is static and shared; when none is registered the report is dropped.
    if (UpdateEventDispatcher.listener != null) {
      UpdateEventDispatcher.listener.dispatchResult(result);
    }

  }

  @Override
  public String getConfigPath(String url) {
    String updatePath = PathUtils.getConfigDir(this.context);
    String updateConfigPath = null;
    if (TextUtils.isEmpty(updatePath)) {
      return updateConfigPath;
    } else {
      // A null or empty url falls back to "total.conf"; otherwise "main" becomes
      // "<configDir>/main.conf".
      if (!TextUtils.isEmpty(url)) {
        url = url + ".conf";
      } else {
        url = "total.conf";
      }

      if (updatePath.endsWith(File.separator)) {
        updateConfigPath = updatePath + url;
      } else {
        updateConfigPath = updatePath + File.separator + url;
      }

      return updateConfigPath;
    }
  }

  @Override
  public void resetState() {
    UpdateEventDispatcher.reset();
  }

  @Override
  public void release() {

  }

  @Override
  public final boolean isKeyValid() {
    // Only a return of exactly 1 counts as valid.
    return AVLA.getInstance().checkKey() == 1;
  }

  @Override
  public final String getEngineVersion2() {
    return AVLA.getInstance().getEngineVersion();
  }

  @Override
  public final String getSigLibVersion2() {
    return AVLA.getInstance().getSigLibVersion();
  }

  @Override
  public final boolean isNetworkAvailable() {
    // Returns false when the context is null, there is no active network, or the network is not
    // both available and connected.
    if (this.context != null) {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
      if (activeNetInfo != null) {
        return activeNetInfo.isAvailable() && activeNetInfo.isConnected();
      }
    }
    return false;
  }

  @Override
  public final int getUpdateStatus() {
    return StatusUtils.getStatus(context);
  }
}
