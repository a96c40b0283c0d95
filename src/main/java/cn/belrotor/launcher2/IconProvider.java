package cn.belrotor.launcher2;

import android.graphics.Bitmap;

/**
 * 特殊图标提供者接口
 */
public interface IconProvider {

	/**
	 * 表示日期动态图标
	 */
	public static final int TYPE_DATE = 1;

	/**
	 * 表示时钟动态图标
	 */
	public static final int TYPE_CLOCK = 2;

	/**
	 * 获取图标
	 */
	public Bitmap getIcon(LauncherApplication app);

	/**
	 * 在背景图上绘制动态图标内容
	 */
	public Bitmap decorate(LauncherApplication app, Bitmap bg);

	/**
	 * 是否可用
	 */
	public boolean isAvailable();
}
