package com.lannerix.service;

/**
 * Callbacks for lock responses; channelFlag tells which command the reply belongs to.
 */
public interface BluetoothResponsesListener extends BluetoothLibListener{

	/**
	 * 设备状态
	 * @param deviceState 状态
	 */
	public void onDeviceState(int[] deviceState);
	/**
	 * 获取密码
	 * @param channelFlag 获取密码标记
	 * @param password 密码
	 */
	public void onPassword(int channelFlag, String password);
	/**
	 * 重设管理员密码
	 * @param channelFlag 重置密码标记
	 * @param newPassword 新的密码
	 */
	public void onResetPassword(int channelFlag, String newPassword);
	/**
	 * 验证密码
	 * @param channelFlag 验证密码标记位
	 * @param isValidate 是否验证密码
	 */
	public void onCheckPassword(int channelFlag, boolean isValidate);
	/**
	 * 是否有指纹
	 * @param channelFlag 标记位
	 * @param hasFinger 是否有指纹
	 */
	public void onHasFinger(int channelFlag, boolean hasFinger);
	/**
	 * 设置指纹
	 * @param channelFlag 设置指纹标志位
	 * @param id 设置的指纹ID
	 */
	public void onSetFingerprint(int channelFlag, Integer id);
	/**
	 * 指纹进度
	 */
	public void onProgressFingerprint(int channelFlag, boolean isFirstFrame, int count);
	/**
	 * 查询指纹
	 * @param channelFlag 查询指纹标记
	 */
	public void onQueryFingerprint(int channelFlag, int[] packet);
	/**
	 * 删除指纹
	 * @param channelFlag 删除指纹标记
	 */
	public void onDeleteFingerprint(int channelFlag);

}
