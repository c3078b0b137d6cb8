/*
 * Holds a parsed scene choice and a probability, with an enum that maps scene codes to values and
 * back.
 */
package app.scene;

import app.config2.ConfigResult;

public class SceneParam extends ConfigResult {


    /**
     * These defaults stay in place when the parser cannot read the values.
     */
    public Scene scene = Scene.NONE;
    public int probability = 0;

    public static enum Scene {
        //场景
        NONE(0),
        SYNCINIT_RECOVER(1),
        SYNCINIT_RECOMMEND(2),
        SYNCINIT_ALL(3);

        int flag;

        public int toInt(){
            return flag;
        }
        Scene(int flag){
            this.flag = flag;
        }
        /**
         * Any code outside 0 to 3 falls into the default label shared with case 0, so fromInt(7)
         * gives NONE, and toInt then returns 0, not 7.
         */
        public static Scene fromInt(int option){
            switch (option){
                default:
                case 0 :
                    return NONE;
                case 1 :
                    return SYNCINIT_RECOVER;
                case 2 :
                    return SYNCINIT_RECOMMEND;
                case 3 :
                    return SYNCINIT_ALL;
            }
        }
    }
}
