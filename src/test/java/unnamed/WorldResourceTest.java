package unnamed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import core.game.yn2.MidletRunner;

/** Issue 5, through the app against the stand-in server (town resource at 13,8). */
@RunWith(MidletRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldResourceTest extends WorldPlay {
	MapResource resource() {
		return GameMain.instance.sceneObjects.isEmpty() ? null : (MapResource) GameMain.instance.sceneObjects.elementAt(0);
	}

	@Test
	public void aTappedResourceIsWalkedToCollectedIntoTheBagAndHidden() throws Exception {
		enter("world07", "Hai");
		until("the resource", () -> resource() != null && resource().isAlive());
		d.shot("world-resource");
		tapOn(resource());
		until("the walk to it", () -> !PlayerRole.moving);
		tapOn(resource());
		d.until(() -> !resource().isAlive() || message() != null, 3000);   // the tap gathers by itself once the player stands by it
		// one FIRE at a time, so that none lands on the notice and closes it
		until("the resource gathered and hidden", () -> {
			if (resource().isAlive() && message() == null) {
				d.key("FIRE");
				d.until(() -> !resource().isAlive() || message() != null, 6000);
			}
			return !resource().isAlive();
		});
		until("the item notice", () -> message() != null && message().contains("thu thập được Thảo Dược"));
		d.shot("world-resource-gathered");
	}
}
