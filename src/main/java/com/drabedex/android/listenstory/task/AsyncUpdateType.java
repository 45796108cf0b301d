package com.drabedex.android.listenstory.task;

/**
 * 异步任务类型对应常量
 * 
 * 
 */
public class AsyncUpdateType {

	// 更新apk
	public static final int DOWN_UPDATE_FILE_TASK = 6;
	// 检查更新apk
	public static final int CHECK_VERSION_TASK = 0;
	// 获取的数据
	public static final int DOWN_1_TASK = 1;
	// 获取的数据
	public static final int DOWN_2_TASK = 2;
	// 获取的数据
	public static final int DOWN_3_TASK = 3;
	// 获取的数据
	public static final int DOWN_4_TASK = 4;
	// 获取的数据
	public static final int DOWN_5_TASK = 5;
	
}
