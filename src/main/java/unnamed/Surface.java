package unnamed;

/**
 * Drawable item with position, frame, speed and an active flag.
 */
public interface Surface {

	public void setPosition(int x, int y);

	public void unloadImage();

	public Surface getNext();

	public void setActive(boolean active);

	public boolean isActive();

	public void draw(Painter painter);

	public void setFrame(int frame);

	public void setSpeed(int speed);

}
