package brasaria.android.ranklist;

public class Brasaria_RankListCode {
	/** a score operation is in progress */
	public static boolean isScore;
}
