package app.talvaza;

/**
 * TalvaZaModel treats resultCode 0 as success. TalvaZaProtocol sets 601 and 602 locally, without
 * tips.
 */
public class TalvaZaResult {

    private int resultCode;

    private String tips = null;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getTips() {
        return tips;
    }
}
