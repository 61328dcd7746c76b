// Stand-in for the handset start-up loader library the MIDlet was built against. It has nothing
// to load, so it is finished as soon as it exists.
package startup;

public class Loader {
	public Loader(boolean show) {
	}

	public boolean isFinished() {
		return true;
	}
}
