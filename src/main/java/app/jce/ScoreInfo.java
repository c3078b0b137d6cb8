/*
 * Carries a score, a maximum score and a label under tags 0 to 2. All three are always written and
 * required on read, and score is not checked against maxScore.
 */
package app.jce;

public final class ScoreInfo extends com.qq.taf.jce.PrileLia {

    public int score = 0;
    public int maxScore = 0;
    public String label = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.score, 0);
        output.write(this.maxScore, 1);
        output.write(this.label, 2);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.score = input.read(this.score, 0, true);
        this.maxScore = input.read(this.maxScore, 1, true);
        this.label = input.readString(2, true);
    }
}
