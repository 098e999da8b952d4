/*
 * Runs the game loop and input handling for a full-screen canvas. showNotify queues run on the
 * display's serial queue, and each run fires due actor timers and queues itself again until
 * hideNotify sets paused. Time spent hidden is added to startTime, so timer clocks skip it. An
 * actor enters the actors table when its first slot is scheduled and leaves it, freeing its index
 * for reuse, when its last slot clears. paint draws layers in ascending order, and key events are
 * folded into the keyState bit mask that other code reads.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameScreen extends Canvas implements Runnable {
	private static final int MAX_LAYER = 15;
	private static final int MAX_ACTORS = 64;
	/**
	 * Actors with at least one live slot; null entries are freed indices listed in freeSlots.
	 * actorCount only grows and bounds every scan, and the table holds 64 entries.
	 */
	private Actor[] actors;
	private int actorCount;
	/**
	 * Stack of freed actor indices with freeTop as its top (-1 when empty); these are reused
	 * before actorCount grows.
	 */
	private int[] freeSlots;
	private int freeTop;
	private Actor[][] layers;
	private int[] layerCounts;
	private int maxLayer;
	/**
	 * Game time in ms at the end of the last run; newly scheduled slots take it as their start
	 * time.
	 */
	private int now;
	private long startTime;
	private long pausedAt;
	private RootLayer root;
	private boolean paused;
	public int keyState;
	private MIDlet midlet;

	public GameScreen(MIDlet midlet) {
		this.actors = new Actor[MAX_ACTORS];
		this.actorCount = 0;
		this.freeSlots = new int[MAX_ACTORS];
		this.freeTop = -1;
		this.layers = new Actor[MAX_LAYER + 1][];
		this.layerCounts = new int[MAX_LAYER + 1];
		this.maxLayer = -1;
		this.now = 0;
		this.startTime = 0;
		this.pausedAt = 0;
		this.root = null;
		this.paused = true;
		this.keyState = 0;
		this.midlet = null;

		this.midlet = midlet;
		this.setFullScreenMode(true);
		this.root = new RootLayer(this);
	}

	public void paint(Graphics g) {
		final Actor[][] src = this.layers;
		int layer = 0;

		// Layers are painted from 0 upward, so higher layers cover lower ones; within a layer the
		// last-added actor is drawn first.
		while (layer <= this.maxLayer) {
			if (this.layerCounts[layer] > 0) {
				int index = this.layerCounts[layer];

				while (--index >= 0) {
					if ((src[layer][index] != null)
							&& (src[layer][index].visible)) {
						src[layer][index].paintLayer(g, layer);
					}
				}
			}

			++layer;
		}
	}

	protected void hideNotify() {
		this.keyState = 0;
		this.paused = true;
		this.pausedAt = System.currentTimeMillis();
	}

	protected void showNotify() {
		this.keyState = 0;
		Display.getDisplay(this.midlet).callSerially(this);
		this.paused = false;
		// Moves the clock forward by the time spent hidden. Hidden from 5000 to 8000 ms adds 3000,
		// so no slot sees that gap as elapsed.
		this.startTime += System.currentTimeMillis() - this.pausedAt;
	}

	public void run() {
		Actor actor;
		// Every slot in this pass is compared against this one timestamp.
		int time = (int) (System.currentTimeMillis() - this.startTime);
		int actorIndex = this.actorCount;

		while (--actorIndex >= 0) {
			if (this.actors[actorIndex] != null) {
				actor = this.actors[actorIndex];
				int slot = actor.slots.length;

				while (--slot >= 0) {
					// Fire slots that are set, not paused (0x40000000) and whose interval has elapsed.
					if ((actor.slots[slot][0] != 0)
							&& ((actor.slots[slot][0] & 0x40000000) == 0)
							&& (time - actor.slots[slot][1] >= actor.slots[slot][2])) {
						release:
						{
							// One-shot slots (0x20000000) are cleared; repeating ones restart their interval.
							if ((actor.slots[slot][0] & 0x20000000) != 0) {
								actor.slots[slot][0] = 0;
								--actor.count;
								if (actor.count <= 0) {
									int index = this.actorCount;
									while (--index >= 0) {
										if (this.actors[index] == actor) {
											this.actors[index] = null;
											this.freeSlots[++this.freeTop] = index;
											// Leaving the block still reaches onEvent below, so a
											// one-shot slot reports its firing even after its
											// actor has been dropped from the table.
											break release;
										}
									}
								}
							} else {
								// The next firing is measured from this pass's time, so a repeat
								// comes at least one interval after this run.
								actor.slots[slot][1] = time;
							}
						}

						actor.onEvent(slot, time);
					}
				}
			}
		}

		this.now = (int) (System.currentTimeMillis() - this.startTime);
		Thread.yield();
		// The loop queues itself again only while shown; hideNotify stops it by setting paused.
		if (!this.paused) {
			Display.getDisplay(this.midlet).callSerially(this);
		}
	}

	public void keyPressed(int keyCode) {
		// While the 0x2000 bit is set, any press only clears it through keyReleased(-6).
		if ((this.keyState & 0x2000) != 0) {
			this.keyReleased(-6);
		} else if (keyCode != -10) {
			int gameAction;
			if (keyCode >= 48 && keyCode <= 57) {
				// Digits 0 to 9 (codes 48 to 57) map to bits 18 to 27; for example '2' (50) sets
				// 0x100000 and '8' (56) sets 0x4000000.
				this.keyState |= 1 << keyCode - 30;
				return;
			}

			if (keyCode == 35) {
				this.keyState |= 0x10000;
				return;
			}

			if (keyCode == 42) {
				this.keyState |= 0x20000;
				return;
			}

			if (keyCode == -6) {
				this.keyState |= 0x2000;
				return;
			}

			if (keyCode == -7) {
				this.keyState |= 0x4000;
				return;
			}

			gameAction = this.getGameAction(keyCode);
			// Game actions 1 to 12 use bit n, so UP (1) sets 2 and DOWN (6) sets 0x40. All of
			// these lie below the 0x2000 bit.
			if ((gameAction >= 1) && (gameAction <= 12)) {
				this.keyState |= 1 << gameAction;
			}

			return;
		}
	}

	public void keyReleased(int keyCode) {
		if (keyCode >= 48 && keyCode <= 57) {
			// Only this key's bit is cleared.
			this.keyState &= ~(1 << keyCode - 30);
		} else if (keyCode == 35) {
			this.keyState &= ~0x10000;
		} else if (keyCode == 42) {
			this.keyState &= ~0x20000;
		} else if (keyCode == -6) {
			this.keyState &= ~0x2000;
		} else if (keyCode == -7) {
			this.keyState &= ~0x4000;
		} else {
			int gameAction = this.getGameAction(keyCode);
			if ((gameAction >= 1) && (gameAction <= 12)) {
				this.keyState &= ~(1 << gameAction);
			}

			return;
		}

		return;
	}

	public final void scheduleRepeat(Actor actor, int slot, int interval) {
		Actor target = actor == null ? this.root : actor;
		// An actor with no live slots is entered into the table here, taking a freed index when
		// one exists.
		if (target.count == 0) {
			if (this.freeTop >= 0) {
				this.actors[this.freeSlots[this.freeTop--]] = target;
			} else {
				this.actors[this.actorCount++] = target;
			}
		}

		while (slot >= target.slots.length) {
			target.growSlots();
		}

		// Only an empty slot raises count, so rescheduling a live slot replaces its timing without
		// counting it twice.
		if (target.slots[slot][0] == 0) {
			++target.count;
		}

		// The flag word 0x80000000 marks a live repeating slot.
		target.slots[slot][0] = Integer.MIN_VALUE;
		target.slots[slot][1] = this.now;
		target.slots[slot][2] = interval;
	}

	public final void scheduleOnce(Actor actor, int slot, int interval) {
		Actor target = this.root;
		if (target.count == 0) {
			if (this.freeTop >= 0) {
				this.actors[this.freeSlots[this.freeTop--]] = target;
			} else {
				this.actors[this.actorCount++] = target;
			}
		}

		while (slot >= target.slots.length) {
			target.growSlots();
		}

		if (target.slots[slot][0] == 0) {
			++target.count;
		}

		// Active flag plus one-shot flag.
		target.slots[slot][0] = 0xA0000000;
		target.slots[slot][1] = this.now;
		target.slots[slot][2] = interval;
	}

	public final void cancel(Actor actor, int slot) {
		Actor target = actor == null ? this.root : actor;
		// A slot that is out of range or already empty is ignored, so cancelling twice leaves
		// count correct.
		if ((target.slots.length > slot)
				&& (target.slots[slot][0] != 0)) {
			target.slots[slot][0] = 0;
			--target.count;
			// When no slots remain, the actor leaves the table and its index goes onto the free
			// stack, the same way as in run.
			if (target.count <= 0) {
				int index = this.actorCount;
				while (--index >= 0) {
					if (this.actors[index] == target) {
						this.actors[index] = null;
						this.freeSlots[++this.freeTop] = index;
						break;
					}
				}
			}
		}
	}

	public final void setSlotPaused(Actor actor, int slot, boolean pause) {
		Actor target = this.root;
		if ((target.slots.length > slot)
				&& (target.slots[slot][0] != 0)) {
			if (pause) {
				// Remember the elapsed time in the low bits while paused.
				target.slots[slot][0] |= 0x40000000 + (this.now - target.slots[slot][1]);
			} else if ((target.slots[slot][0] & 0x40000000) != 0) {
				// Resuming rebuilds the start time from the elapsed time saved in the low 28 bits.
				// Started at 1000, paused at 1300 (300 saved) and resumed at 5000 gives a start of
				// 4700. The 0xB0000000 mask then keeps bits 31, 29 and 28 and drops the paused bit
				// and the saved count.
				target.slots[slot][1] = this.now - (target.slots[slot][0] & 0xFFFFFFF);
				target.slots[slot][0] &= 0xB0000000;
			}
		}
	}

	public final void addToLayer(Actor actor, int layerNum) {
		// maxLayer bounds the paint loop; here it becomes 0 because layer 0 is about to hold an
		// entry.
		if (0 > this.maxLayer) {
			this.maxLayer = 0;
		}

		if (this.layerCounts[0] != 0
				|| this.layers[0] != null) {
			Actor target = this.root;
			int index = this.layerCounts[0];

			// This scan keeps layer 0 from listing the same entry twice.
			while (--index >= 0) {
				if (target == this.layers[0][index]) {
					return;
				}
			}

			this.layers[0][this.layerCounts[0]++] = target;
			return;
		}

		// Layer 0's array is created on first use with 16 entries.
		this.layers[0] = new Actor[16];
		this.layers[0][this.layerCounts[0]++] = actor == null ? this.root : actor;
	}

	/**
	 * Empty hooks that RootLayer forwards to, so the screen receives its own slot events and layer
	 * painting.
	 */
	public void paintLayer(Graphics g, int layerNum) {
	}

	public void onEvent(int slot, int time) {
	}
}
