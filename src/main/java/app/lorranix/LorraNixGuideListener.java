package app.lorranix;

/**
 * Set through LorraNixService.setGuideListener. Completion carries both the request and its
 * response.
 */
public interface LorraNixGuideListener {

    void onWxLorraNixGuideStart(LorraNixRequest request);


    void onWxLorraNixGuideComplete(LorraNixRequest request, LorraNixResponse response);
}
