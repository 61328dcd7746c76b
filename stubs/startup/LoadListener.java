// Stand-in for the handset start-up loader library the MIDlet was built against.
package startup;

public interface LoadListener {
	void onLoaded();
}
