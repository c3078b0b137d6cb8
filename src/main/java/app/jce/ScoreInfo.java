package app.jce;

/**
 * Numbers 0 to 2 are written unguarded and all read with true.
 */
public final class ScoreInfo extends com.b.b.a.f_2 {

    public int score = 0;
    public int maxScore = 0;
    public String label = "";

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.score, 0);
        output.a(this.maxScore, 1);
        output.a(this.label, 2);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.score = input.a(this.score, 0, true);
        this.maxScore = input.a(this.maxScore, 1, true);
        this.label = input.a(2, true);
    }
}
