/*
 * Checks the translations the mod ships. One test switches the language to French and looks for
 * French words on the dashboard; the other loads every language's JSON file and compares it with
 * English for the same keys in the same order and the same placeholders for each key.
 */
package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dev.torrato.hardcorecreative.i18n.Language;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The screens in the language the settings name, from the files the mod ships. */
class DashboardLanguageTest {
	/**
	 * Matches a format placeholder, plain or positional such as %1$s, a literal %%, or a section
	 * sign with the character after it, the game's formatting codes.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("%(\\d+\\$)?[sdf%]|§.");

	@Test
	void withFrenchChosenTheDashboardSpeaksFrench() {
		Host host = new Host();
		host.fresh();
		// The lang command takes the short code fr and answers with the language's own name and
		// its file code.
		assertEquals("[Steve] Language set to Français (fr_fr).\n", host.run("/hcc lang fr"));
		String shown = host.run("key", "tick 3", "show");
		assertTrue(shown.contains("@241 Joueurs @284 Monde") && shown.contains("Chercher un joueur"), shown);
	}

	@Test
	void everyLanguageFileHoldsTheEnglishKeysWithTheirPlaceholders() throws IOException {
		Map<String, String> english = read(Language.ENGLISH);
		for (Language language : Language.values()) {
			Map<String, String> strings = read(language);
			// Comparing key lists rather than sets also demands the English key order, which read
			// keeps by parsing into a LinkedHashMap.
			assertEquals(List.copyOf(english.keySet()), List.copyOf(strings.keySet()), language.code());
			// A missing key would hand null to placeholders, but the key-list assertion above
			// fails first in that case.
			english.forEach((key, text) ->
				assertEquals(placeholders(text), placeholders(strings.get(key)), language.code() + " " + key));
		}
	}

	private static Map<String, String> read(Language language) throws IOException {
		try (InputStream in = Language.class.getResourceAsStream("/assets/hardcorecreative/lang/" + language.code() + ".json")) {
			// A missing file gives a null stream; asserting here names the language instead of
			// failing inside the reader.
			assertNotNull(in, language.code());
			Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
			return new Gson().fromJson(reader, new TypeToken<LinkedHashMap<String, String>>() { }.getType());
		}
	}

	private static List<String> placeholders(String text) {
		List<String> found = new ArrayList<>();
		Matcher matcher = PLACEHOLDER.matcher(text);
		while (matcher.find()) {
			found.add(matcher.group());
		}
		// Sorting ignores placeholder order, so a translation may put %2$s before %1$s, but counts
		// must still match: [%s, %s] differs from [%s].
		found.sort(null);
		return found;
	}
}
