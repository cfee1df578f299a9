package dev.torrato.hardcorecreative.client;

/** A sectioned window holding the look, guide and erase sections. */
final class SetupWindow extends SectionedWindow {
    SetupWindow() {
        // The window is registered under the PANEL id, with its sections in the order look, guide,
        // erase.
        super(WindowId.PANEL, new LookSection(), new GuideSection(), new EraseSection());
    }

    @Override
    int minWidth() {
        return 190;
    }

    @Override
    int minHeight() {
        return 130;
    }
}
