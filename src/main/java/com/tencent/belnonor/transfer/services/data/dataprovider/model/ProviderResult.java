package com.tencent.belnonor.transfer.services.data.dataprovider.model;

/**
 * Result of a provider operation. code, count and total default to 0 and success defaults to false
 * until set.
 */
public class ProviderResult {

	private int code;// 状态码

	private String message;// 状态信息

	private int count;

	private int total;

	private boolean success; //写回是否成功

	/**
	 * 获取 状态码
	 *
	 * @return 状态码
	 */
	public int getCode() {
		return code;
	}

	/**
	 * 设置 状态码
	 *
	 * @param code
	 *            状态码
	 */
	public void setCode(final int code) {
		this.code = code;
	}

	/**
	 * 获取 状态信息
	 *
	 * @return 状态信息
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * 设置 状态信息
	 *
	 * @param message
	 *            状态信息
	 */
	public void setMessage(final String message) {
		this.message = message;
	}

	/**
	 * 获取 count
	 *
	 * @return count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * 设置 count
	 *
	 * @param count
	 *            count
	 */
	public void setCount(final int count) {
		this.count = count;
	}

	/**
	 * 获取 total
	 *
	 * @return total
	 */
	public int getTotal() {
		return total;
	}

	/**
	 * 设置 total
	 *
	 * @param total
	 *            total
	 */
	public void setTotal(final int total) {
		this.total = total;
	}

	/**
	 * 获取 success
	 *
	 * @return success
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * 设置 success
	 *
	 * @param success
	 *            success
	 */
	public void setSuccess(final boolean success) {
		this.success = success;
	}

	/**
	 * getValue gives the numeric codes: SUCC is 0 and FAIL is 1.
	 */
	public enum ResultCode {
		SUCC(0),
		FAIL(1);
		private int value;

		ResultCode(final int va) {
			this.value = va;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Numeric forms are ADD 0, MDF 1 and REPEAT 2. Declaration order currently matches these
	 * values.
	 */
	public enum OperateType {
		ADD(0), MDF(1), REPEAT(2);
		private int value;

		OperateType(final int va) {
			this.value = va;
		}

		public int getValue() {
			return value;
		}
	}
}
