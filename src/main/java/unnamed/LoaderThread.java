/*
 * Runs GameLoader.runStep on its own thread after setting a loading status; an exception's message
 * becomes the status, with progress set to 100.
 */
package unnamed;

final class LoaderThread extends Thread	{
	@Override
	public void run()
	  {
	    try
	    {
	      if (!GameLoader.status.equals(UiStrings.loadingStatusLabels[13])) {
	        GameLoader.status = UiStrings.loadingStatusLabels[3];
	      }
	      GameLoader.runStep();
	    }
	    catch (Exception e) {
	      GameLoader.status = e.getMessage();
	      GameLoader.progress = 100;
	      e.printStackTrace();
	    }
	  }
}
