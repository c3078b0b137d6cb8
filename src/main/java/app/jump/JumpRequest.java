package app.jump;

import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.object.SoftItem;

/**
 * A jump out of a recommendation (doctor, sync result, notification, splash): what kind of page
 * to open, the app or link it is about, and who asked for it. Built with JumpRequestBuilder and
 * carried out by JumpDispatcher.dispatch(JumpRequest).
 */
public class JumpRequest {

    /**
     * APP_DETAILS opens the detail page of softItem, WEBVIEW opens the link in the web view,
     * SCHEME hands the link to the app's scheme handler, FUNCTION opens a module of the app
     * ("_module=name&..." parameters). DEFAULT opens nothing.
     */
    public enum JumpType {
        DEFAULT, APP_DETAILS, WEBVIEW, SCHEME, FUNCTION
    }

    public JumpType type = JumpType.DEFAULT;
    public SoftItem softItem;
    public ObterelEntryScene entryScene;
    /**
     * The link; when it is empty, params is used as the link.
     */
    public String target;
    public String params;
    public Class<?> sourceClass;
    public String pageTitle;
    public String downloadUrl;
    public RecoverSoftItem item;

    public static class JumpRequestBuilder {
        private final JumpRequest request = new JumpRequest();

        public JumpRequestBuilder setType(JumpType type) {
            request.type = type;
            return this;
        }

        public JumpRequestBuilder setSoftItem(SoftItem softItem) {
            request.softItem = softItem;
            return this;
        }

        public JumpRequestBuilder setEntryScene(ObterelEntryScene entryScene) {
            request.entryScene = entryScene;
            return this;
        }

        public JumpRequestBuilder setTarget(String target) {
            request.target = target;
            return this;
        }

        public JumpRequestBuilder setParams(String params) {
            request.params = params;
            return this;
        }

        public JumpRequestBuilder setSourceClass(Class<?> sourceClass) {
            request.sourceClass = sourceClass;
            return this;
        }

        public JumpRequestBuilder setPageTitle(String pageTitle) {
            request.pageTitle = pageTitle;
            return this;
        }

        public JumpRequestBuilder setDownloadUrl(String downloadUrl) {
            request.downloadUrl = downloadUrl;
            return this;
        }

        public JumpRequestBuilder setItem(RecoverSoftItem item) {
            request.item = item;
            return this;
        }

        public JumpRequest build() {
            return request;
        }
    }
}
