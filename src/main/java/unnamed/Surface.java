package unnamed;

/**
 * A screen of the frame loop: shown once with the canvas size, then stepped, drawn and given
 * the keys each frame.
 */
public interface Surface {

	public void show(int width, int height);

	public void close();

	public Surface getNext();

	public void setActive(boolean active);

	public boolean isActive();

	public void draw(Painter painter);

	public void keyDown(int keyCode);

	public void keyUp(int keyCode);

}
