package guidecontract

import guidemodel.GuideModel

/**
 * Guide to adding files to the unzip module: what the presenter asks of the page.
 */
interface GuideContract {

    interface View {
        fun setGuideList(list: List<GuideModel.Item>, guideFrom: Int)

        fun setCurrentGuidePosition(pos: Int)

        /** Shows the action button (once the last step is reached). */
        fun showButton()
    }
}
