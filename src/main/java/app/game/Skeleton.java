package app.game;

/** The animation model under the name the UI code uses; all members are in HeroPainter. */
public class Skeleton extends HeroPainter {
}
