package com.brinovex.freeway.onramp.ui;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class FieldVerifier {

    /**
     * Runs every enabled component's verifier so each can give its own feedback, then focuses the
     * first failure in argument order. Disabled components and those without verifiers are
     * skipped; no arguments gives true.
     */
    public static boolean verify(JComponent... comps) {
        JComponent first = null;
        for (JComponent c : comps) {
            if(c.isEnabled()) {
                InputVerifier iv = c.getInputVerifier();
                if (iv != null) {
                    if (!iv.verify(c)) {
                        if (first == null) {
                            first = c;
                        }
                    }
                }
            }
        }
        if (first != null) {
            first.requestFocus();
        }
        return first == null;
    }

    public static void install(final JTextComponent tc, final InputVerifier iv) {
        tc.setInputVerifier(iv);
        // Reruns the verifier on every edit so its feedback updates while typing; the result is
        // not used here. Leaving the field is still governed by setInputVerifier.
        tc.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                iv.verify(tc);
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                iv.verify(tc);
            }
            @Override
            public void changedUpdate(DocumentEvent e) {
                iv.verify(tc);
            }
        });
    }
}
