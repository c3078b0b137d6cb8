package guidemodel

/**
 * Steps that tell how to bring an archive into the app: from a chat app (guide source 0) or
 * from a PC (source 1).
 */
class GuideModel {

    data class Item(val step: Int, val title: String, val text: String)

    fun guides(guideFrom: Int): List<Item> = if (guideFrom == 1) {
        listOf(
            Item(1, "在电脑上发送文件", "用电脑版微信或 QQ 把压缩包发给自己（文件传输助手 / 我的电脑）"),
            Item(2, "在手机上打开文件", "在手机微信或 QQ 中点开收到的压缩包"),
            Item(3, "选择用本应用打开", "点右上角「…」→「用其他应用打开」，选择本应用即可解压")
        )
    } else {
        listOf(
            Item(1, "打开聊天中的文件", "在微信、QQ 或企业微信里点开收到的压缩包"),
            Item(2, "用其他应用打开", "点右上角「…」，选择「用其他应用打开」"),
            Item(3, "选择本应用", "在应用列表中选择本应用，即可查看并解压")
        )
    }
}
