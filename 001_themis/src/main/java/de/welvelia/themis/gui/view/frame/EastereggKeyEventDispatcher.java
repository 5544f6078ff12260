/*
 * Watches every key event passing through the dispatcher for two typed character sequences:
 * finishing the start sequence begins looping playback of a bundled MIDI file, and finishing the
 * end sequence stops it. Each sequence has its own progress index. The started flag lets the start
 * sequence act only while stopped and the end sequence only while playing. Events are never
 * consumed.
 */
package de.welvelia.themis.gui.view.frame;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;

public class EastereggKeyEventDispatcher implements KeyEventDispatcher {

	private final char[] startCombo = "adama".toLowerCase().toCharArray();
	private final char[] endCombo = "cylon".toLowerCase().toCharArray();

	private Sequencer sequencer;
	private int indexStart;
	private int indexEnd;
	private boolean started;

	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		// A match advances the index; at the last character the action runs only if the started
		// flag allows it, and otherwise the index stays on the last slot.
		if (startCombo[indexStart] == ev.getKeyChar()) {
			if (startCombo.length - 1 <= indexStart && !started) {
				startMidi();
				indexStart = 0;
			} else {
				indexStart++;
				if (indexStart >= startCombo.length) {
					indexStart = startCombo.length - 1;
				}
			}
		} else {
			// A repeat of the character just matched keeps progress, so one keystroke seen as
			// pressed, typed and released events does not reset the sequence; any other character
			// restarts it.
			if (indexStart > 0 && startCombo[indexStart - 1] != ev.getKeyChar()) {
				indexStart = 0;
			}
		}
		if (endCombo[indexEnd] == ev.getKeyChar()) {
			if (endCombo.length - 1 <= indexEnd && started) {
				indexEnd = 0;
				stopMidi();
			} else {
				indexEnd++;
				if (indexEnd >= endCombo.length) {
					indexEnd = endCombo.length - 1;
				}
			}
		} else {
			if (indexEnd > 0 && endCombo[indexEnd - 1] != ev.getKeyChar()) {
				indexEnd = 0;
			}
		}
		return false;
	}

	private void startMidi() {
		// The flag is set before loading, so a failed load still counts as playing, and only the
		// end sequence clears it.
		started = true;
		try {
			URL resource = ClassLoader
					.getSystemResource("de/welvelia/themis/gui/misc/battlestar_gallactica.mid");
			Sequence sequence = MidiSystem.getSequence(resource);
			sequencer = MidiSystem.getSequencer();
			sequencer.open();
			sequencer.setSequence(sequence);
			// A loop count of -1 repeats the sequence until stopMidi stops it.
			sequencer.setLoopCount(-1);
			sequencer.start();
		} catch (MalformedURLException e) {
		} catch (IOException | MidiUnavailableException
				| InvalidMidiDataException e) {
		}

	}

	private void stopMidi() {
		// the sequencer is missing if starting the playback failed
		if (sequencer != null) {
			sequencer.stop();
			sequencer.close();
		}
		started = false;
	}

}
