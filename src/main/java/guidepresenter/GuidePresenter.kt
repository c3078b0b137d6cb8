package guidepresenter

import android.content.Context
import android.content.Intent
import android.widget.Toast
import guidecontract.GuideContract
import guidemodel.GuideModel

/**
 * Guide to adding files: shows the steps for the source, the action button once the last step is
 * reached, and opens the chat app the user picks.
 */
class GuidePresenter(private val context: Context, private val view: GuideContract.View) {

    companion object {
        private const val WECHAT = "com.tencent.mm"
        private const val QQ = "com.tencent.mobileqq"
        private const val BUSINESS_WECHAT = "com.tencent.wework"
    }

    private val model = GuideModel()
    private var count = 0

    fun loadGuides(guideFrom: Int) {
        val list = model.guides(guideFrom)
        count = list.size
        view.setGuideList(list, guideFrom)
        onPageSelected(0)
    }

    fun onPageSelected(position: Int) {
        view.setCurrentGuidePosition(position)
        if (count > 0 && position >= count - 1) {
            view.showButton()
        }
    }

    fun openWechat() = open(WECHAT, "微信")

    fun openQQ() = open(QQ, "QQ")

    fun openBusinessWechat() = open(BUSINESS_WECHAT, "企业微信")

    fun release() {
        count = 0
    }

    private fun open(packageName: String, label: String) {
        val launch: Intent? = context.packageManager.getLaunchIntentForPackage(packageName)
        if (launch == null) {
            Toast.makeText(context, "未安装$label", Toast.LENGTH_SHORT).show()
            return
        }
        context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
