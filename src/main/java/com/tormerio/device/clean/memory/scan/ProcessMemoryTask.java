/*
 * Measures one app's memory and start time and returns the same HSAppMemory it was given. It sums
 * total PSS over all the app's pids from ActivityManager.getProcessMemoryInfo and stores the sum
 * in bytes. It sets startTime from the main pid's /proc stat value divided by
 * getClockTicksPerSecond. That divisor comes from Os.sysconf on API 21 and later. Older versions
 * use a sysconf method found by reflection on the libcore.io.Libcore.os object, which findOsMethod
 * caches by name.
 */
package com.tormerio.device.clean.memory.scan;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Debug;
import android.system.Os;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.task.BackgroundTask;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public final class ProcessMemoryTask extends BackgroundTask {

    /**
     * Both statics are read and written only inside the synchronized block on methodCache in
     * findOsMethod.
     */
    private static final HashMap<String, Method> methodCache = new HashMap<String, Method>();
    private static Object libcoreOs = null;

    public ProcessMemoryTask(BackgroundTask.Callback callback) {
        super(callback);
    }

    /**
     * Returns -1 when the reflective method cannot be found or its call throws.
     */
    private static long getClockTicksPerSecond() {
        long j = -1;
        if (Build.VERSION.SDK_INT >= 21) {
            return Os.sysconf(6);
        }
        Method findOsMethod = findOsMethod("sysconf");
        if (findOsMethod == null) {
            return -1;
        }
        try {
            // The int argument is boxed to Integer, and the result is expected as a Long.
            return ((Long) findOsMethod.invoke(libcoreOs, 6)).longValue();
        } catch (Throwable th) {
            return j;
        }
    }

    // Field 22 of /proc/<pid>/stat is the process start time in clock ticks.
    private static long readProcessStartTime(int pid) {
        long j = 0;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            // Every line is read, and the last one with at least 22 space-separated fields sets
            // the result.
            inputStream = new FileInputStream("/proc/" + pid + "/stat");
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                String[] split = readLine.trim().split(" ");
                if (split.length >= 22) {
                    // Index 21 is the 22nd field; a non-numeric value throws and is handled by the
                    // catch below.
                    j = Long.valueOf(split[21]).longValue();
                }
            }
            try {
                bufferedReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                inputStreamReader.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                inputStream.close();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        } catch (Exception e4) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e6) {
                    e6.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e7) {
                    e7.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e8) {
                    e8.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e9) {
                    e9.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e10) {
                    e10.printStackTrace();
                }
            }
            throw th;
        }
        return j;
    }

    private HSAppMemory measureMemory(HSAppMemory... params) {
        HSAppMemory hsAppMemory;
        // With null or empty params the item stays null; the NullPointerException from getPids is
        // caught below and null is returned.
        if (params == null || params.length <= 0) {
            hsAppMemory = null;
        } else {
            hsAppMemory = params[0];
        }
        // After the task stops running nothing is measured, and the item is returned unchanged.
        if (this.running.get()) {
            try {
                Debug.MemoryInfo[] processMemoryInfo = ((android.app.ActivityManager)
                        AppFramework.getContext().getSystemService("activity")).getProcessMemoryInfo(hsAppMemory.getPids());
                long j = 0;
                for (Debug.MemoryInfo totalPss : processMemoryInfo) {
                    // getTotalPss reports kilobytes; two processes at 10000 and 2500 kB give 12500
                    // × 1024 = 12800000 bytes.
                    j = ((long) totalPss.getTotalPss()) + j;
                }
                hsAppMemory.setSize(j * 1024L);
                long readProcessStartTime = readProcessStartTime(hsAppMemory.getPid());
                long clockTicksPerSecond = getClockTicksPerSecond();
                // Integer division drops the fraction: 123456 at a divisor of 100 gives 1234,
                // stored as 1234000. A failed divisor gives -1, while a failed stat read returns 0
                // and passes the check, so startTime becomes 0.
                hsAppMemory.startTime = (readProcessStartTime >= 0 && clockTicksPerSecond > 0) ? (readProcessStartTime / clockTicksPerSecond) * 1000 : -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hsAppMemory;
    }

    private static Method findOsMethod(String str) {
        Method method = null;
        synchronized (methodCache) {
            method = (Method) methodCache.get(str);
            if (method == null) {
                try {
                    if (libcoreOs == null) {
                        // The static os field is read once; later calls reuse libcoreOs.
                        Field declaredField = Class.forName("libcore.io.Libcore").getDeclaredField("os");
                        declaredField.setAccessible(true);
                        libcoreOs = declaredField.get(null);
                    }
                    if (libcoreOs != null) {
                        for (Method method2 : libcoreOs.getClass().getMethods()) {
                            // The first public method with the matching name wins, whatever its
                            // parameter types.
                            if (str.equals(method2.getName())) {
                                try {
                                    method2.setAccessible(true);
                                    methodCache.put(str, method2);
                                    method = method2;
                                    break;
                                } catch (Exception e) {
                                    // If setAccessible throws, the method is returned without
                                    // being cached, so the next call searches again.
                                    return method2;
                                }
                            }
                        }
                    }
                } catch (Exception e2) {
                    // Any reflection failure yields null; libcoreOs may stay null, and the next
                    // call retries the lookup.
                    method = null;
                }
            }
        }
        return method;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        // The params array must really be an HSAppMemory[], or this cast throws.
        return measureMemory((HSAppMemory[]) objArr);
    }
}
