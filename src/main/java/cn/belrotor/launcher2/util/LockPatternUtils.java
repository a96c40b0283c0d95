/*
 * Keeps an app lock's secret as either a gesture pattern or a numeric password, each stored as
 * hash bytes in its own key file, and records which kind is active as an int in the
 * "home_settings" preferences (0 pattern, 1 password). The constructor fixes both file paths and
 * the mode key for one lock from an optional package-name prefix, and creates the storage
 * directory if needed. Saving hashes the input, writes or truncates the file, then stores the
 * mode; checking rehashes the input and compares it with the file's bytes. Lockout timing and the
 * tactile-feedback flag come from Settings.Secure.
 */
package cn.belrotor.launcher2.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;

import cn.belrotor.launcher2.LauncherApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/* Stores and checks the gesture pattern and number password used for the app lock. */
public class LockPatternUtils {
    private String gestureKeyFile;
    private String numberKeyFile;
    private String lockModeKey;
    private String storageDir;
    /**
     * Static, so these three are shared by every instance and set only by a constructor call that
     * finds one of them null; later instances keep the first Context.
     */
    private static Context context;
    private static ContentResolver contentResolver;
    private static SharedPreferences preferences;

    public LockPatternUtils(Context context, String lockPackageName, String modeKey) {
        // Store the context ref and acquire perferences/content resolver handles
        if (LockPatternUtils.context == null || contentResolver == null || preferences == null) {
            LockPatternUtils.context = context;
            contentResolver = context.getContentResolver();
            preferences = LockPatternUtils.context.getSharedPreferences("home_settings", Context.MODE_PRIVATE);
        }
        // The key paths below are built by plain concatenation, so any separator must already end
        // storageDir.
        storageDir = LauncherApplication.getUtilHelper().getDirectoryPath(3);

        // Set up the key file paths for gesture and PIN
        if (lockPackageName != null && !lockPackageName.equals("")) {
            // With prefix "x" the files are storageDir + "x_gestrue.key" and "x_number.key", so
            // each locked package keeps its own secrets.
            gestureKeyFile = storageDir + lockPackageName + "_gestrue.key";
            numberKeyFile = storageDir + lockPackageName + "_number.key";
        } else {
            gestureKeyFile = storageDir + "gestrue.key";
            numberKeyFile = storageDir + "number.key";
        }

        // Set up app lock mode key (uses the supplied modeKey argument if given)
        if (modeKey != null && !modeKey.equals("")) {
            // Locks given different mode keys keep separate active-mode entries in the same
            // preferences file.
            lockModeKey = modeKey;
        } else {
            lockModeKey = "applock_mode";
        }
        File storageFile = new File(storageDir);

        // If our storage dir doesn't already exist, create it
        if (!storageFile.exists()) {
            try {
                if (!storageFile.mkdirs()) {
                    LogUtils.logError("LauncherLockPatternUtils", "create folder " + storageDir + " failed");
                }
            } catch (SecurityException se1) {
                LogUtils.logError("LauncherLockPatternUtils", "create folder " + storageDir + " failed: " + se1.toString());
            }
        }
    }

    /**
     * Returns defaultValue when the secure setting is absent.
     */
    private long readSecureLong(String propertyName, long defaultValue) {
        return Settings.Secure.getLong(contentResolver, propertyName, defaultValue);
    }

    // Helper function, returns true if the external storage has been mounted
    public static boolean isExternalStorageMounted() {
        String isMounted = Environment.getExternalStorageState();
        return isMounted != null && isMounted.equals("mounted");
    }

    /**
     * A value outside 0..1, such as 5 or -1, is stored as 0. Returns false only if writing the
     * preference throws; commit()'s own result is not consulted.
     */
    private boolean saveLockMode(int prefForNewMode) {
        // Fall back to mode 0 if an invalid mode code was passed in
        if (prefForNewMode < 0 || prefForNewMode > 1)
            prefForNewMode = 0;

        try {
            preferences.edit().putInt(lockModeKey, prefForNewMode).commit();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError("LauncherLockPatternUtils", "save app lock mode error");
            return false;
        }
        return true;
    }

    private static byte[] hashPattern(List<PatternCell> patternCells) {
        // A null pattern and its corresponding hash result in null
        if(patternCells == null)
            return null;

        // Assigns a new byte array with the object size of the gesture lock pattern
        int byteSize = patternCells.size();
        byte[] patternBytes = new byte[byteSize];

        // Create a byte representation of the gesture lock pattern
        for (int i = 0; i < byteSize; i++) {
            PatternCell cell = patternCells.get(i);
            // One byte per cell, column + row*3, in drawing order: row 2, column 1 gives 7, and
            // the same cells in another order hash differently.
            patternBytes[i] = (byte) (cell.getColumn() + cell.getRow()*3);
        }

        // Use SHA-1 algorithm to hash the byte-ified gesture-lock pattern
        try {
            // If SHA-1 is unavailable the raw cell bytes are returned, so saving and checking
            // still produce matching values.
            return MessageDigest.getInstance("SHA-1").digest(patternBytes);
        } catch (NoSuchAlgorithmException nsae) {
        }
        return patternBytes;
    }

    /**
     * True only if the file opens and yields at least one byte; a missing file or the zero-length
     * file left by clearLock gives false.
     */
    private static boolean canReadFile(String fileToCheck) {
        // If there is a file to check, check for whether it can be read
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(fileToCheck, "r");
            raf.readByte();
            return true;
        } catch (FileNotFoundException fnfe) {
        } catch (IOException ioe) {
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    private boolean isSecureFlagEnabled(String flag) {
        // Only a stored value of exactly 1 counts; a missing setting reads as 0.
        return 1 == Settings.Secure.getInt(contentResolver, flag, 0);
    }

    /**
     * Mode 0 clears the pattern, any other value the password; each truncates its key file and
     * then rewrites the mode preference.
     */
    public boolean clearLock(int mode) {
        if (mode == 0) {
            return savePattern(null);
        } else {
            return savePassword(null);
        }
    }

    /**
     * Compares the whole password file byte for byte with hashPassword(password); an empty or
     * missing file, a null password (null hash) or any exception gives false.
     */
    public boolean checkPassword(String password) {
        try {
            RandomAccessFile raf = new RandomAccessFile(numberKeyFile, "r");
            byte[] storedHash = new byte[(int) raf.length()];
            int bytesRead = raf.read(storedHash, 0, storedHash.length);
            raf.close();
            if (bytesRead > 0) {
                LogUtils.logDebug("LauncherLockPatternUtils", "checkPassword");
                boolean success = Arrays.equals(storedHash, hashPassword(password));
                return success;
            }
        } catch (Exception re) {
            re.printStackTrace();
        }
        return false;
    }

    // Returns true when no stored pattern can be read
    public boolean checkPattern(List<PatternCell> pattern) {
        try {
            RandomAccessFile raf = new RandomAccessFile(gestureKeyFile, "r");
            byte[] storedHash = new byte[(int) raf.length()];
            int bytesRead = raf.read(storedHash, 0, storedHash.length);
            raf.close();
            // An empty file reads 0 bytes and falls through to true, so after clearLock(0) any
            // pattern passes; only a file with content is compared.
            if (bytesRead > 0)
                return Arrays.equals(storedHash, hashPattern(pattern));
        } catch (FileNotFoundException e1) {
        } catch (IOException e) {
        }
        return true;
    }

    public String getLockModeKey() {
        return lockModeKey;
    }

    /**
     * A null password truncates the file instead of writing; after the file closes the mode is set
     * to 1 and its result returned, while open or write failures return false and leave the mode
     * unchanged.
     */
    public boolean savePassword(String password) {
        byte[] unhashedPass = hashPassword(password);
        boolean saveSucceeded = false;
        try {
            RandomAccessFile raf = new RandomAccessFile(numberKeyFile, "rw");
            if (password == null) {
                // Truncate the file to clear the stored password
                raf.setLength(0);
            } else {
                raf.write(unhashedPass, 0, unhashedPass.length);
            }
            raf.close();
            saveSucceeded = saveLockMode(1);
        } catch (FileNotFoundException fnfe) {
            LogUtils.logError("LauncherLockPatternUtils", "Unable to save lock pattern to " + numberKeyFile);
        } catch (IOException ioe) {
            LogUtils.logError("LauncherLockPatternUtils", "Unable to save lock pattern to " + numberKeyFile);
        }
        return saveSucceeded;
    }

    /**
     * Same flow as savePassword, but for the gesture file, and the mode is set to 0.
     */
    public boolean savePattern(List<PatternCell> pattern) {
        boolean saveSucceeded = false;
        byte[] saveTemp = hashPattern(pattern);
        try {
            RandomAccessFile raf = new RandomAccessFile(gestureKeyFile, "rw");
            if (pattern == null) {
                // Truncate the file to clear the stored pattern
                raf.setLength(0);
            } else {
                raf.write(saveTemp, 0, saveTemp.length);
            }
            raf.close();
            saveSucceeded = saveLockMode(0);
        } catch (FileNotFoundException ffe) {
            LogUtils.logError("LauncherLockPatternUtils", "Unable to save lock pattern to " + gestureKeyFile);
        } catch (IOException ioe) {
            LogUtils.logError("LauncherLockPatternUtils", "Unable to save lock pattern to " + gestureKeyFile);
        }
        return saveSucceeded;
    }

    public int getLockMode() {
        int lockMode = 0;
        try {
            // An unset key reads as 0, the pattern mode.
            lockMode = preferences.getInt(lockModeKey, 0);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError("LauncherLockPatternUtils", "get lock mode perfereces error");
        }
        return lockMode;
    }

    /**
     * Returns the bytes, in the platform default charset, of the string HashUtils.hash produces;
     * null for a null password or when hashing throws.
     */
    public byte[] hashPassword(String password) {
        byte[] result = null;

        // Attempt to hash the password
        if (password != null) {
            try {
                result = HashUtils.hash(password).getBytes();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logError("LauncherLockPatternUtils", "password hashed error");
            }
            LogUtils.logDebug("LauncherLockPatternUtils", "passwordToHash");
        }

        return result;
    }

    public boolean hasPattern() {
        return canReadFile(gestureKeyFile);
    }

    public boolean hasPassword() {
        return canReadFile(numberKeyFile);
    }

    public boolean isTactileFeedbackEnabled() {
        return isSecureFlagEnabled("lock_pattern_tactile_feedback_enabled");
    }

    /** Deadline of a lockout that starts now: 30 seconds on the elapsed-realtime clock. */
    public long getLockoutTime() {
        return SystemClock.elapsedRealtime() + 30000L;
    }

    /**
     * The stored deadline is returned only while it lies between now and now + 30000 ms: at now =
     * 100000, 125000 is returned, while 90000 or 140000 give 0, meaning no lockout.
     */
    public long getLockoutDeadline() {
        long lockoutDeadline = readSecureLong("lockscreen.lockoutattemptdeadline", 0L);
        long now = SystemClock.elapsedRealtime();
        if (lockoutDeadline < now || lockoutDeadline > now + 30000L)
            return 0L;
        return lockoutDeadline;
    }
}
