/*
 * Shows the server's players as either a searchable list or a detail card for the selected player,
 * switching between the two through the showingCard flag. Each build rebuilds only the body that
 * is up, and choosing a row or pressing the card's back button flips the flag and asks the host to
 * relayout. Selection, marks and the snapshot live in the shared PanelHost, and update pushes
 * fresh snapshots into whichever widget exists. Card actions come back through Wiring, which turns
 * them into PlayerActionPayload messages sent to the server.
 */
package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.net.ManagedPlayer;
import dev.torrato.hardcorecreative.net.PlayerAction;
import dev.torrato.hardcorecreative.net.PlayerActionPayload;
import dev.torrato.hardcorecreative.permission.Rank;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** The server's people: every player in the list, and the card for one of them. */
final class PeopleSection implements PanelSection {
    /**
     * Run when the card asks to open items; the owning window decides what it shows.
     */
    private final Runnable showGive;
    private PlayerListWidget list;
    private DetailPanel card;
    private EditBox search;
    /**
     * Kept across rebuilds, so returning from a card reapplies the text already typed.
     */
    private String filter = "";
    private PanelHost host;
    /** Which body is up: the list, or the card of {@code host.selected()}. */
    private boolean showingCard;
    private Component count = Component.empty();
    /**
     * The subtitle key the cached count was built for; -1 matches no real key, so the first call
     * always builds it.
     */
    private int counted = -1;
    private int left;
    private int top;
    private int right;
    private int bottom;

    PeopleSection(Runnable showGive) {
        this.showGive = showGive;
    }

    @Override
    public Component title() {
        return Lang.active().text("people.title");
    }

    @Override
    public Component detail() {
        return Lang.active().text("people.detail");
    }

    @Override
    public Component subtitle() {
        if (showingCard) {
            ManagedPlayer target = card == null ? null : card.target();
            return target == null ? null : Lang.active().text(target.rank().badgeKey());
        }
        if (list == null) {
            return null;
        }
        int marked = host == null ? 0 : host.marked().size();
        // Packs the total and the marked count into one key, so the text is rebuilt only when
        // either changes; 12 players with 3 marked gives 12003.
        int key = list.total() * 1000 + Math.min(999, marked);
        if (key != counted) {
            counted = key;
            count =
                    marked > 0
                            ? Lang.active()
                                    .text("players.marked", marked, list.total())
                            : Component.literal(String.valueOf(list.total()));
        }
        return count;
    }

    /** The list and the card both claim the whole area of the section. */
    @Override
    public Spot spot(String region) {
        // Both regions report the same rectangle, whichever body is currently built.
        return "list".equals(region) || "detail".equals(region)
                ? Spot.of(left, top, right - left, Math.max(0, bottom - top))
                : Spot.NOWHERE;
    }

    @Override
    public void build(PanelHost host, PanelWindow window, int left, int top, int width, int height) {
        this.host = host;
        this.left = left;
        this.top = top;
        this.right = left + width;
        this.bottom = top + height;
        // The selection can be cleared elsewhere while the card is up; without this check
        // buildCard would run with no target.
        if (showingCard && host.selected() == null) {
            // Nobody is selected any more: back to the list.
            showingCard = false;
        }
        if (showingCard) {
            buildCard(host, window);
        } else {
            buildList(host, window);
        }
    }

    private void buildList(PanelHost host, PanelWindow window) {
        // Dropping the card keeps update and subtitle from feeding a widget that is no longer on
        // screen.
        card = null;
        int searchWidth = right - left - 16;
        search = Fields.search(
                host.font(), left + 4, top, searchWidth, Lang.active().text("players.search"), filter, value -> {
                    filter = value;
                    if (list != null) {
                        list.setFilter(value);
                    }
                });
        window.addWidget(search);
        // The search field is 14 high, with a 4 pixel gap before the rows.
        int listTop = top + 14 + 4;
        list = new PlayerListWidget(
                left,
                listTop,
                right - left,
                Math.max(20, bottom - listTop),
                window.age(),
                this::choose,
                host.marked()::contains,
                this::mark);
        // Rows go in before select and setFilter, which both act on the rows already present;
        // setFilter also resets the scroll to the top.
        list.setPlayers(host.snapshot().players());
        if (host.selected() != null) {
            list.select(host.selected().uuid());
        }
        list.setFilter(filter);
        window.addWidget(list);
    }

    private void buildCard(PanelHost host, PanelWindow window) {
        // Clearing these makes paint skip the search frame and update skip the list while the card
        // is up.
        list = null;
        search = null;
        // Half the width, held between 30 and 72: a width of 200 gives 72, and 50 gives 30.
        int backWidth = Math.min(72, Math.max(30, (right - left) / 2));
        window.addWidget(new GlassButton(
                left,
                top,
                backWidth,
                16,
                Lang.active().text("players.back"),
                GlassButton.Tone.NEUTRAL,
                false,
                () -> {
                    showingCard = false;
                    // The relayout runs build again, which now takes the list branch.
                    host.relayout();
                }));
        int cardTop = top + 16 + 4;
        card = new DetailPanel(
                left, cardTop, right - left, Math.max(20, bottom - cardTop), window.age(), new Wiring());
        card.update(host.selected(), host.snapshot());
        window.addWidget(card);
    }

    /** Marking is not acting: it lands in the shared batch and opens nothing. */
    private void mark(ManagedPlayer player) {
        if (host == null || player == null) {
            return;
        }
        host.toggleMark(player.uuid());
    }

    /** A click selects the row and opens that player's card. */
    private void choose(ManagedPlayer player) {
        if (host == null) {
            return;
        }
        // A null player is still passed on so the host can clear the selection; only a real player
        // opens the card.
        host.select(player);
        if (player != null) {
            showingCard = true;
            host.relayout();
        }
    }

    @Override
    public void update(PanelHost host) {
        this.host = host;
        if (list != null) {
            // The rows are replaced in place, so open search text and hover glides survive a
            // refresh.
            list.setPlayers(host.snapshot().players());
            ManagedPlayer selected = host.selected();
            if (selected != null) {
                list.select(selected.uuid());
            }
        }
        if (card != null) {
            card.update(host.selected(), host.snapshot());
        }
    }

    @Override
    public void paint(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        if (search != null) {
            // The frame spans the section's full width at the search field's height.
            Fields.frame(graphics, left, search.getY(), right, 16, search.isFocused());
        }
    }

    private final class Wiring implements DetailPanel.Actions {
        @Override
        public void act(PlayerAction action, Rank rank) {
            ManagedPlayer target = card == null ? null : card.target();
            // Nothing is sent, and nothing reported, when there is no target or the server cannot
            // receive this payload.
            if (target == null || !ClientPlayNetworking.canSend(PlayerActionPayload.TYPE)) {
                return;
            }
            // `everyone` needs both halves: the toggle asked, and this action offers it.
            boolean everyone = everyone() && action.everyone();
            // SET_RANK carries the chosen rank; for every other action the rank argument is
            // ignored.
            PlayerActionPayload message = action == PlayerAction.SET_RANK
                    ? new PlayerActionPayload(target.uuid(), rank)
                    : new PlayerActionPayload(target.uuid(), action, everyone);
            // The marked players ride along with this one.
            if (!everyone && host != null && !host.marked().isEmpty()) {
                // The marked set is copied at send time; marks are skipped whenever the message
                // already covers everyone.
                message = message.withAlso(List.copyOf(host.marked()));
            }
            ClientPlayNetworking.send(message);
        }

        @Override
        public boolean everyone() {
            return host != null && host.everyone();
        }

        @Override
        public int marked() {
            return host == null ? 0 : host.marked().size();
        }

        @Override
        public void clearMarks() {
            if (host != null) {
                host.clearMarks();
            }
        }

        @Override
        public void setEveryone(boolean everyone) {
            if (host != null) {
                host.setEveryone(everyone);
            }
        }

        @Override
        public void openItems() {
            showGive.run();
        }

        @Override
        public void copyUuid() {
            ManagedPlayer target = card == null ? null : card.target();
            if (target != null) {
                // The UUID goes to the clipboard in its standard hyphenated text form.
                Minecraft.getInstance().keyboardHandler.setClipboard(target.uuid().toString());
            }
        }
    }
}
