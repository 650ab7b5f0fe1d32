package horst;

/**
 * The size asked for one frame of a frame set: type 0 is pixels, 1 a percent (as a fraction)
 * and 2 a wildcard multiplier.
 */
public class FrameConstraint
{
	int type = 1;
	int pixels;
	float percent;
	int wildcard;
}
