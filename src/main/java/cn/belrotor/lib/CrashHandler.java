/*
 * Installs itself as the process-wide uncaught exception handler and, on a crash, writes a report
 * and restarts into an activity chosen by the application mode. handleException broadcasts the
 * crash, may show a toast, fills the shared props with package, Build and build-log values, stores
 * them as a crash-<millis>.cr file in the app files directory, then schedules a relaunch and ends
 * the process. collectReports later reads, concatenates and deletes those files. init must run
 * with a Context before any crash is handled, because every step uses that context.
 */
package cn.belrotor.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import cn.belrotor.launcher2.ExceptionActivity;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = CrashHandler.class.getName();
	/**
	 * Previous default handler, called only when handleException returns false, which it does on
	 * no path.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private static CrashHandler instance;
	Context context;
	private Properties props;
	private final boolean enabled;

	private CrashHandler() {
		this.props = new Properties();
		this.enabled = true;
	}

	/**
	 * Lazily created singleton; calling init on it does the registration.
	 */
	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Modes 0 and 1 open system settings, 2 opens ExceptionActivity and any other value the
	 * Launcher; the alarm fires 100 ms after now, and the process is then killed and exited so the
	 * pending intent starts a fresh one.
	 */
	private void restartApp(int mode) {
		Intent intent;
		if (mode == 0 || mode == 1) {
			intent = new Intent("android.settings.SETTINGS");
		}else if (mode == 2) {
			intent = new Intent(this.context, ExceptionActivity.class);
		}else{
			intent = new Intent(this.context, Launcher.class);
		}
		intent.setFlags(337641472);
		PendingIntent restartIntent = PendingIntent.getActivity(this.context, 0, intent, 134217728 | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager mgr = (AlarmManager)this.context.getSystemService("alarm");
		mgr.set(1, System.currentTimeMillis() + 100L, restartIntent);
		Process.killProcess(Process.myPid());
		System.exit(10);
	}

	private void dumpProperties(Properties ps, PrintWriter pw) {
		Enumeration keys = ps.propertyNames();
		while (keys.hasMoreElements()) {
			String k = (String) keys.nextElement();
			String out = k;
			pw.print(out);
			pw.print('=');

			// A missing value is printed as "unknow.".
			String v = (String) ps.get(k);
			if (v == null) {
				v = "unknow.";
			}
			out = v;
			pw.println(out);
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return (true);
		}
		ex.printStackTrace();
		int mode = LauncherApplication.getMode();
	    Intent intent = new Intent();
	    intent.setAction(Launcher.ACTION_APP_CRASHED);
	    this.context.sendBroadcast(intent);
		// Mode 3 shows the message on a toast thread and sleeps three seconds below so it can be
		// seen before the process ends.
		if (mode == 3) {
			new ToastThread(this, ex.getLocalizedMessage()).start();
		}
		// Device info goes into the same props object as the trace, so it is stored in the same
		// report file.
		collectDeviceInfo(this.context);
		saveCrashReport(ex);
		if (mode == 3) {
			try {
				Thread.sleep(3000L);
			} catch (InterruptedException trace) {
			}
		}
		// restartApp ends by killing and exiting the process.
		restartApp(mode);

		return (true);
	}

	/**
	 * Returns the written file name, or null if opening or storing failed; props lives on the
	 * instance, so earlier keys stay unless overwritten.
	 */
	private String saveCrashReport(Throwable t) {
		String filename = null;
		StringWriter result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		t.printStackTrace(printWriter);
		// Each cause is printed again after the top-level trace.
		for (Throwable cause = t.getCause(); cause != null; cause = cause
				.getCause()) {
			cause.printStackTrace(printWriter);
		}
		String stacktrace = result.toString();
		printWriter.close();
		this.props.put("STACK_TRACE", stacktrace);
		this.props.put("Builder", LauncherApplication.buildLogBuilder);
		this.props.put("BuidleTime", LauncherApplication.buildLogTime);
		try {
			filename = "crash-" + System.currentTimeMillis() + ".cr";
			FileOutputStream trace = this.context.openFileOutput(filename, 0);
			try {
				this.props.store(trace, "");

				trace.flush();
			} finally {
				trace.close();
			}
		} catch (Exception e) {
			filename = null;
		}

		return (filename);
	}

	private String[] listCrashFiles(Context ctx) {
		String[] files = ctx.getFilesDir().list(new CrashFileFilter(this));
		return (files);
	}

	/**
	 * Files are read in the name order the TreeSet gives, which follows crash time while the
	 * millisecond counts have equal digit counts; each becomes a "name -----" header, key=value
	 * lines and two blank lines. Returns an empty string when there are no files.
	 */
	public String collectReports(Context ctx, FileListener l) {
		StringWriter result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);

		Properties props = new Properties();
		String[] names = listCrashFiles(ctx);
		if ((names != null) && (names.length > 0)) {
			TreeSet files = new TreeSet();
			files.addAll(Arrays.asList(names));
			for (String cr : (TreeSet<String>) files) {
				File file = new File(ctx.getFilesDir(), cr);
				// The listener sees each file before it is read.
				if (l != null) {
					l.onFile(file);
				}
				try {
					props.clear();
					FileInputStream in = new FileInputStream(file);
					try {
						props.load(in);
					} finally {
						in.close();
					}
					printWriter.println(cr + " -----");
					dumpProperties(props, printWriter);
					props.clear();
					printWriter.println();
					printWriter.println();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The file is deleted even when reading it failed with an IOException.
				file.delete();
			}

		}

		return (result.toString());
	}

	public void init(Context ctx) {
		this.context = ctx;
		// Keeps the previous handler before replacing it with this one.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 1);
			if (pi != null) {
				this.props.put("versionName",
						pi.versionName == null ? "not set" : pi.versionName);

				this.props.put("versionCode", String.valueOf(pi.versionCode));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Static Build fields are read by reflection; a field that throws, or whose value is null
		// and so is rejected by Properties, is skipped.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields)
			try {
				field.setAccessible(true);
				Object value = field.get(null);
				this.props.put(field.getName(), value == null ? null : value
						.toString());
			} catch (Exception e) {
			}
	}

	public String getReportText(Context context) {
		return collectReports(context, null);
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		if ((!handleException(ex)) && (this.defaultHandler != null))
			this.defaultHandler.uncaughtException(thread, ex);
	}

}
