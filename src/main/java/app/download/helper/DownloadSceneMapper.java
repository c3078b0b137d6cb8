/*
 * Maps each download scene to a small integer used for reporting, grouping related scenes under
 * one code, with 0 for any scene not listed.
 */
package app.download.helper;

import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;

/**
 * Utility class for mapping DownloadScene enums to scene codes
 */
public final class DownloadSceneMapper {

    /**
     * Map DownloadScene enum to corresponding scene code for reporting
     *
     * @param downloadScene The download scene enum
     * @return Scene code integer (1-10), 0 for unmapped scenes
     */
    public static int getSceneCode(DownloadScene downloadScene) {
        // Every constant without a case keeps this 0, through the empty default branch.
        int sceneCode = 0;
        // Switching on a null enum throws NullPointerException, so downloadScene must not be null.
        switch (downloadScene) {
            case OBTEREL_SOFT_LIST:
            case OBTEREL_TOP_RECOMMEND:
            case OBTEREL_SINGLE_CARD:
            case OBTEREL_MOST_USEFUL:
            case OBTEREL_PHONE_NEED:
            case OBTEREL_TOOL_CLASSIFY:
            case OBTEREL_LIFE_CLASSIFY:
            case OBTEREL_SOCIAL_CLASSIFY:
            case OBTEREL_GAME_CLASSIFY:
            case OBTEREL_SEARCH_SUGGESTION:
            case OBTEREL_SEARCH_RESULT:
                // Listing, card, classify and search scenes share code 6; for example,
                // OBTEREL_SEARCH_RESULT gives 6.
                sceneCode = 6;
                break;
            case OBTEREL_TOPIC_CARD:
            case TOPIC:
                sceneCode = 8;
                break;
            // SYNCINIT_FOR_RECOVER_RECOMMEND and SYNCINIT_RUNFLOW_RECOVER give 7, while the two
            // SYNCINIT_SECOND_PAGE_..._RECOVER scenes give 1.
            case SYNCINIT_SOFT_TOP_RECOMMEND:
            case SYNCINIT_SECOND_PAGE_REJECT_RECOMMEND:
            case SYNCINIT_SECOND_PAGE_FINISH_RECOMMEND:
            case SYNCINIT_FOR_RECOVER_RECOMMEND:
            case SYNCINIT_FOR_SINGLE_GAME:
            case SYNCINIT_RUNFLOW_RECOMMEND:
            case SYNCINIT_RUNFLOW_RECOVER:
            case SYNC_INIT:
                sceneCode = 7;
                break;
            case UPDATE:
            // OBTEREL_MOST_USEFUL_UPDATE reports as an update, code 2, just like UPDATE.
            case OBTEREL_MOST_USEFUL_UPDATE:
                sceneCode = 2;
                break;
            case OBTEREL_BANNER:
                sceneCode = 5;
                break;
            case OBTEREL_SEARCH_RECOVER:
            case OBTEREL_MOST_USEFUL_RECOVER:
            case SYNCINIT_SECOND_PAGE_REJECT_RECOVER:
            case SYNCINIT_SECOND_PAGE_FINISH_RECOVER:
                sceneCode = 1;
                break;
            case MORE:
                sceneCode = 9;
                break;
            case FRIEND_RCMD:
                sceneCode = 10;
                break;
            default:
                break;
        }

        return sceneCode;
    }
}
