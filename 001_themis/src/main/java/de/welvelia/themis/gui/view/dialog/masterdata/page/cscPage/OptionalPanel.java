/*
 * Optional-course variant of the block editor. It uses the same bottom preferences grid and titled
 * block area as the mandatory panel. Its student count, however, is an editable spinner bound to
 * the optional entry's own member model rather than a copied label.
 */
package de.welvelia.themis.gui.view.dialog.masterdata.page.cscPage;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageEntryOptionalModel;
import de.welvelia.themis.gui.util.ToolbarFactory;
import de.welvelia.themis.gui.widget.component.NumberSpinner;
import de.welvelia.themis.gui.widget.panel.StandardTitledBorder;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class OptionalPanel extends AbstractCSCPropertyPanel {
    private static final long serialVersionUID = -8662262358383867174L;

    private final NumberSpinner member;

    public OptionalPanel(ISubmitable submitable) {
        super(submitable);

        // The member spinner has no model of its own until `setModel` binds it.
        member = new NumberSpinner();

        setLayout(new BorderLayout());

        JPanel miscPanel = new JPanel();
        // Same four-column grid of label/widget pairs, giving two pairs per line.
        miscPanel.setLayout(new GridLayout(0, 4, 5, 5));
        miscPanel.setBorder(new StandardTitledBorder(Messages.getString("OptionalPanel.PreferenceBorder"))); //$NON-NLS-1$

        miscPanel.add(new JLabel(Messages.getString("OptionalPanel.Students"))); //$NON-NLS-1$
        miscPanel.add(member);

        miscPanel.add(new JLabel(Messages.getString("OptionalPanel.MinBlockSize"))); //$NON-NLS-1$
        miscPanel.add(minBlockSize);

        miscPanel.add(new JLabel(Messages.getString("OptionalPanel.BlockSize"))); //$NON-NLS-1$
        miscPanel.add(newBlockSize);

        miscPanel.add(new JLabel(Messages.getString("OptionalPanel.MaxBlockSize"))); //$NON-NLS-1$
        miscPanel.add(maxBlockSize);
        add(miscPanel, BorderLayout.SOUTH);

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.setBorder(new StandardTitledBorder(Messages.getString("OptionalPanel.BlocksBorder"))); //$NON-NLS-1$

        JToolBar toolBar = ToolbarFactory.createDefaultToolBar();
        toolBar.add(addBlockButton);
        toolBar.add(deleteBlockButton);
        toolBar.add(paritionateBlockButton);
        toolBar.add(Box.createHorizontalGlue());
        // The total-members label sits right of the glue, at the toolbar's far end.
        toolBar.add(allBlockMembersLable);
        contentPanel.add(toolBar, BorderLayout.NORTH);

        contentPanel.add(new JScrollPane(table));

        add(contentPanel);
    }

    /**
     * This method overloads the base `setModel` with a narrower parameter type; it does not
     * override it. A call whose argument has the static type `AbstractCSCPageEntryCourseModel`
     * reaches only the base method, and `member` stays unbound. After the base binding, the
     * spinner shares the entry's member model, so edits update it directly.
     */
    public void setModel(CSCPageEntryOptionalModel model) {
        super.setModel(model);

        this.member.setModel(model.getMemberModel());
    }
}
