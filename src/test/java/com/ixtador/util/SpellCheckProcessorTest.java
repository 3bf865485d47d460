/*
 * Drives a real aspell process in -a mode through SpellCheckProcessor. checkLine must return one
 * Result per misspelt word, with its origWord, zero-based offset, type and suggestion count. Each
 * call runs on a single-thread executor with a 10-second limit, so a stalled process fails the
 * test instead of hanging it. The process is started before the first call and destroyed in
 * finally.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import com.ixtador.util.SpellCheckProcessor.Result;

import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SpellCheckProcessorTest {

	@Test
	public void misspeltWordsComeWithTheirOffsetsAndSuggestions() throws Exception {
		SpellCheckProcessor aspell = new SpellCheckProcessor("aspell -a --lang=en");
		aspell.start();
		ExecutorService line = Executors.newSingleThreadExecutor();
		try {
			Result[] results = line.submit(() -> aspell.checkLine("helo wrld")).get(10, TimeUnit.SECONDS);
			assertEquals(2, results.length);
			assertEquals("helo", results[0].origWord);
			assertEquals(0, results[0].wordOffset);
			assertEquals(Result.SUGG, results[0].type);
			assertTrue(results[0].suggestedWords.contains("hello"));
			// noofsuggestions must agree with the number of parsed suggestions.
			assertEquals(results[0].noofsuggestions, results[0].suggestedWords.size());
			assertEquals(5, results[1].wordOffset);
			// An empty line must yield an empty array, not null.
			assertEquals(0, line.submit(() -> aspell.checkLine("")).get(10, TimeUnit.SECONDS).length);
			// Offsets count across the whole string, including the newline: "*good " is 6
			// characters, so xqzjxqzjwkvq starts at 6, and 6 + 12 letters + 1 newline puts "helo"
			// at 19. "*good" itself gives no result.
			results = line.submit(() -> aspell.checkLine("*good xqzjxqzjwkvq\nhelo")).get(10, TimeUnit.SECONDS);
			assertEquals(2, results.length);
			assertEquals(Result.NOSUGG, results[0].type);
			assertEquals("xqzjxqzjwkvq", results[0].origWord);
			assertEquals(6, results[0].wordOffset);
			assertEquals("helo", results[1].origWord);
			assertEquals(19, results[1].wordOffset);
		} finally {
			line.shutdownNow();
			aspell.destroy();
		}
	}
}
