/*
 * Scenes after which a rating prompt may be offered, each with a fixed int code so it can be
 * stored in preferences.
 */
package app.syvatra;

public enum SyvaTraScene
{
	NONE(0), // 无引导
	MERGE_CONTACT_SUCCESS(1), // 联系人合并成功时
	SYNC_CONTACT_SUCCESS(2), // 联系人同步成功时
	SYNC_INIT_SUCCESS(3), // 初始化同步成功时
	RECYCLE_CONTACT_SUCCESS(4), // 回收站恢复联系人成功时
	TIME_MACHINE_SUCCESS(5); ;

	int flag;

	public int toInt()
	{
		return flag;
	}

	private SyvaTraScene(int flag)
	{
		this.flag = flag;
	}

	/**
	 * Unknown codes map to NONE, so a bad stored value reads as no scene.
	 */
	public static SyvaTraScene fromInt(int flag)
	{
		switch (flag)
		{
		case 0:
			return NONE;
		case 1:
			return MERGE_CONTACT_SUCCESS;
		case 2:
			return SYNC_CONTACT_SUCCESS;
		case 3:
			return SYNC_INIT_SUCCESS;
		case 4:
			return RECYCLE_CONTACT_SUCCESS;
		case 5:
			return TIME_MACHINE_SUCCESS;
		default :
			return NONE;
		}
	}
}
