/*
 * Loads the level and then advances the world each frame. Every 1500 ms an entity is spawned from
 * the templates, taken in turn, on a circle around the player. Each entity is moved and dropped
 * once it is done, and hits are resolved: chasers against active slot aims and other entities,
 * missiles against the player's radius. Entity positions are kept relative to the player in
 * 1024-per-pixel units, and place converts them to screen pixels. All state is static; the engine
 * calls in under its canvas lock.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// THE WORLD: THE PLAYER AT THE ORIGIN, ITS SIX SLOTS, THE ENTITIES AROUND IT AND THE SCORE
public final class GameWorld {
    /**
     * Character ids: both characters are always loaded, whatever the templates use, and PLAYER is
     * also the player's kind.
     */
    public static final int PLAYER = 0, POPUP = 4;
    /**
     * APPROACH_SPEED is 30 px per 1024 ms. LONG_PRESS is how many milliseconds a key must be held.
     */
    private static final int SLOT_RADIUS = 32, SPAWN_TIME = 1500, APPROACH_SPEED = 30 << 10, LONG_PRESS = 500;

    public static Entity player;
    public static Tracker[] trackers = new Tracker[6];
    public static Vector entities = new Vector();
    public static Controller controller;
    public static Entity[] templates;
    public static int score;
    /**
     * -1 means no key is held. A press sets it to 0, update adds the elapsed milliseconds, and a
     * release sets it back to -1.
     */
    public static int heldTime = -1;
    /**
     * nextTemplate counts the spawns, and taking it modulo the template count picks the templates
     * in order.
     */
    private static int spawnTimer, nextTemplate;
    private static Random random = new Random();
    /**
     * Scratch objects that each method overwrites.
     */
    private static Rect boxA = new Rect(), boxB = new Rect();
    private static Vec2 tmpVec = new Vec2();

    // LOAD THE LEVEL'S TEMPLATES, THE CHARACTERS THEY SHOW, THE PLAYER AND ITS SLOTS
    public static void load() throws IOException {
        // Sprites are loaded before the level file is opened.
        GameEngine.loadSprites();
        DataInputStream dis = GameEngine.open("/level.dat");
        // level.dat: the template count, then for each template its type followed by the fields
        // its own load reads.
        templates = new Entity[GameEngine.readValue(dis)];
        // Cleared so that each load registers characters from an empty list.
        GameEngine.characterCount = 0;
        for (int i = 0; i < templates.length; i++) {
            templates[i] = create(GameEngine.readValue(dis));
            templates[i].load(dis);
            templates[i].registerCharacter();
        }
        dis.close();
        // Characters named by the templates are loaded first, then PLAYER and POPUP.
        for (int i = 0; i < GameEngine.characterCount; i++)
            GameEngine.loadCharacter(GameEngine.characterIds[i]);
        GameEngine.loadCharacter(PLAYER);
        GameEngine.loadCharacter(POPUP);
        CharacterView.initTables();

        player = new Entity();
        player.kind = PLAYER;
        player.active = true;
        player.reset();
        // The player sits at the screen centre, 88, 88 on a 176x176 screen.
        player.x = GameEngine.screenWidth / 2;
        player.y = GameEngine.screenHeight / 2;
        for (byte i = 0; i < 6; i++) {
            // Each tracker learns its slot index and starts released, at rest.
            trackers[i] = new Tracker();
            trackers[i].setSlot(i);
            trackers[i].release();
        }
        controller = new Controller();
        // Entities, score, timers and held time are cleared as well, so a reload starts a fresh
        // game.
        entities.removeAllElements();
        score = spawnTimer = nextTemplate = 0;
        heldTime = -1;
    }

    private static Entity create(int type) {
        // Type 2 makes a Missile, 4 a Chaser and 10 a Marker; any other type makes a plain Entity.
        // The casts in update and spawn rely on this.
        switch (type) {
            case 2:
                return new Missile();
            case 4:
                return new Chaser();
            case 10:
                return new Marker();
        }
        return new Entity();
    }

    // THE CIRCLE THE ENTITIES COME IN FROM, AS CHASER.UPDATE BOUNCES THEM ON IT
    private static int spawnRadius() {
        // 80% of the larger side, in 1024 units. The division comes first: 176 * 80 / 100 = 140,
        // giving 143360.
        return Math.max(GameEngine.screenWidth, GameEngine.screenHeight) * 80 / 100 * 1024;
    }

    public static Entity spawn(Entity template, int degrees) {
        // The copy is an object of the template's class with the template's fields.
        Entity e = create(template.type);
        e.copyFrom(template);
        e.reset();
        // Starts straight above the player and is turned clockwise by degrees. At 90 it lands at
        // (143360, 0) with velocity (-30720, 0).
        tmpVec.set(0, -spawnRadius());
        GameEngine.rotateVec(tmpVec, tmpVec, degrees);
        e.motion.setPos(tmpVec.x, tmpVec.y);
        // The position has already been saved, so the scratch vector can be reused for the
        // direction.
        GameEngine.normalizeVec(tmpVec, tmpVec);
        // The negative factor points the velocity toward the player.
        GameEngine.scaleVec(e.motion.velocity, tmpVec, -APPROACH_SPEED);
        if (e.type == 4)
            GameEngine.copyVec(((Chaser) e).chaseVector, e.motion.velocity);
        // Placed at once so it is drawn in the right spot before its first update.
        place(e);
        entities.addElement(e);
        return e;
    }

    private static void place(Entity e) {
        // >> 10 rounds toward negative infinity: -512 units gives -1 px.
        e.x = player.x + (e.motion.position.x >> 10);
        e.y = player.y + (e.motion.position.y >> 10);
    }

    public static void update(int ms) {
        // Order: held timer, player, slot layout and trackers, spawning, entity moves and
        // removals, hits, idle strikes, popup.
        if (heldTime >= 0)
            heldTime += ms;
        player.update(ms);
        Tracker.layoutSlots(trackers);
        for (int i = 0; i < 6; i++)
            trackers[i].update(ms);

        spawnTimer += ms;
        if (spawnTimer >= SPAWN_TIME) {
            // The timer is reset rather than reduced, so leftover milliseconds are lost and at
            // most one spawn happens per call.
            spawnTimer = 0;
            spawn(templates[nextTemplate++ % templates.length], random.nextInt(360));
        }
        // Walking backward keeps removeElementAt(i) from skipping the next entity.
        for (int i = entities.size() - 1; i >= 0; i--) {
            Entity e = (Entity) entities.elementAt(i);
            e.update(ms);
            place(e);
            // && binds tighter than ||: an entity goes if it is flagged, or if it is finished and
            // beyond the spawn circle.
            if (e.removed == 1 || e.isFinished() && e.motion.position.length() > spawnRadius())
                entities.removeElementAt(i);
        }
        // Nothing is removed here; a flagged missile is dropped by the next update's removal pass.
        for (int i = 0; i < entities.size(); i++) {
            Entity e = (Entity) entities.elementAt(i);
            if (e.type == 4) {
                collide((Chaser) e);
            } else if (e.type == 2 && e.motion.position.length() <= player.getRadius() << 10) {
                // A missile within the player's radius locks the tracker of its own slot.
                Missile missile = (Missile) e;
                trackers[missile.slot].lockOn(missile);
                missile.removed = 1;
            }
        }
        // A STRIKE THAT CAUGHT NOTHING GOES BACK TO REST
        for (int i = 0; i < 6; i++)
            if (trackers[i].isSlotActive() && trackers[i].target == null)
                trackers[i].release();
        controller.update(ms);
    }

    private static void collide(Chaser chaser) {
        // A chaser with a pending action takes no hits.
        if (chaser.hasPendingAction())
            return;
        Renderer.computeBounds(chaser.view, boxA, chaser.x, chaser.y);
        // Several slots can hit the same chaser in one call; each one targets it and strikes it.
        for (int i = 0; i < 6; i++) {
            if (trackers[i].isSlotActive() && Tracker.isCompatible(i, chaser)) {
                // Aims are relative to the player, so a copy is moved to screen coordinates and
                // the tracker's own aim stays unchanged.
                boxB.copyFrom(trackers[i].aim);
                boxB.move(player.x, player.y);
                if (boxB.intersects(boxA)) {
                    trackers[i].setTarget(chaser);
                    chaser.collide(null);
                }
            }
        }
        // Other chasers are skipped, so the chaser itself is too. Only the first entity within
        // reach is taken.
        for (int i = 0; i < entities.size(); i++) {
            Entity e = (Entity) entities.elementAt(i);
            GameEngine.subVec(tmpVec, chaser.motion.position, e.motion.position);
            // Distance and the sum of pixel radii are compared in 1024 units.
            if (e.type != 4 && tmpVec.length() <= (chaser.getRadius() + e.getRadius()) << 10) {
                chaser.collide(e);
                return;
            }
        }
    }

    public static void draw(Graphics g) {
        // Drawn back to front: background, entities, player, each slot's limb and rest views, the
        // popup, and the score on top.
        g.setColor(0);
        g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        for (int i = 0; i < entities.size(); i++)
            ((Entity) entities.elementAt(i)).draw(g);
        player.draw(g);
        // The player angle is held in 1024 units, so >> 10 gives whole degrees.
        int angle = player.angle >> 10;
        for (int i = 0; i < 6; i++) {
            trackers[i].limbView.draw(g, player.x, player.y, angle);
            trackers[i].restView.draw(g, player.x, player.y, angle);
        }
        // The popup is not drawn in controller state 4.
        if (controller.state != 4)
            controller.renderer.getAnimation().paint(g);
        g.setColor(0xFFFFFF);
        g.drawString("SCORE " + score, 2, 2, Graphics.TOP | Graphics.LEFT);
    }

    // NUMBER KEYS 1..6 START THE SLOTS; LEFT AND RIGHT TURN THE PLAYER
    public static void keyPressed(int slot, int action) {
        // Every press starts the long-press timer, turn keys included.
        heldTime = 0;
        if (slot >= 0 && slot < 6) {
            // A locked slot ignores its key.
            if (!trackers[slot].isLocked())
                trackers[slot].startSlot();
        } else if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            // Each press turns by angleStep degrees, right adding and left subtracting, with no
            // wrap-around. With a step of 45, RIGHT, RIGHT, LEFT gives 45 << 10.
            player.angle += (action == Canvas.LEFT ? -CharacterView.angleStep : CharacterView.angleStep) << 10;
        }
    }

    public static void applyScore(int points, int slot) {
        // The popup appears at the centre of the slot's aim, in screen coordinates.
        Rect aim = trackers[slot].aim;
        addScore(points, player.x + aim.centerX(), player.y + aim.centerY());
    }

    public static void addScore(int points, int x, int y) {
        score += points;
        // Each score restarts the single popup at x, y and sets it appearing.
        controller.setup((byte) 0, x, y);
        controller.setState((byte) 1);
    }

    // THE TIMED SCORE GROWS WITH EACH CATCH OF THE SAME TARGET
    public static int computeLevelBonus(int slot) {
        // Shifted into 1024 units.
        return trackers[slot].getTargetLevel() << 10;
    }

    public static void setStance(byte pose) {
        player.view.setPose(pose, true);
    }

    // A ROUTE HAS PLAYED OUT: ITS SLOTS AND THE PLAYER GO BACK TO REST
    public static void resetSlotsFor(Sequence route) {
        // A step of -1 marks a slot the route does not use.
        for (int i = 0; i < 6; i++)
            if (route.steps[i] != -1)
                trackers[i].release();
        setStance((byte) 0);
    }

    public static int getSlotRadius() {
        return SLOT_RADIUS;
    }

    public static boolean isLongPress() {
        // 499 ms is not a long press; 500 is.
        return heldTime >= LONG_PRESS;
    }

    public static int getFirstSlotSize() {
        return trackers[0].getBoundsSize();
    }
}
