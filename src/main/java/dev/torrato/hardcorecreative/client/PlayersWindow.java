package dev.torrato.hardcorecreative.client;

/** The players window: the people section and the give section. */
final class PlayersWindow extends SectionedWindow {

    private PlayersWindow(Knot knot) {
        super(WindowId.PLAYERS, knot.people, knot.give);
        // Assigned before any hand-off lambda can run, since those lambdas read window.
        knot.window = this;
    }

    PlayersWindow() {
        // The two sections hand off to each other, so both need the window before it exists; the
        // knot carries it to them once it does.
        this(new Knot());
    }

    @Override
    int minWidth() {
        return 210;
    }

    @Override
    int minHeight() {
        return 150;
    }

    /** The two sections, cross-wired: people hands off to give, give hands back. */
    private static final class Knot {
        private PlayersWindow window;
        /**
         * Each lambda reads its field when it is called, so people can refer to give even though
         * give is created after it.
         */
        private PeopleSection people = new PeopleSection(() -> window.show(this.give));
        private GiveSection give = new GiveSection(() -> window.show(people));
    }
}
