package com.drabedex.android.listenstory.task;

/**
 * 异步更新接口
 * 
 * 
 */
public interface AsyncUpdate {

	// 失败状态
	int FAIL = 0;
	// 成功状态
	int SUCCESS = 1;
	// 错误状态
	int ERROR = 2;
	// 未获得服务器状态
	int NO_MESSAGE = 3;
	// 未获得网络
	int NO_NETWORK = 4;
	
	/**
	 * 更新UI线程
	 * 
	 * @param asyncUpdateType
	 *            任务的类型
	 * @param result
	 *            返回结果
	 */
	void updateViews(int asyncUpdateType, int result);

}
