package sybase.isql.tabbar;

import com.sybase.util.HTMLUtil;
import com.sybase.util.ImageLoader;
import com.sybase.util.UIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Visual representation of a tab in the TabBar.
 *
 * This class should only be used by the tabbar package and not clients.
 */
public class Tab extends JPanel implements ActionListener, FocusListener, KeyListener
{
    enum CloseButtonPolicy {
        SHOW, HIDE, AUTOMATIC
    };

    private static final float ROLLOVER_ANIMATION_SPEED = 0.075F;

    private static final int CLOSE_BUTTON_GAP = 10;

    private Color _rolloverColor;
    private Color _selectedColor;
    private Color _unselectedColor;

    private CloseButtonPolicy _closeButtonPolicy = CloseButtonPolicy.AUTOMATIC;
    private JLabel _icon;
    private JLabel _label;
    private JButton _closeButton;
    private AnimatedBusyIcon _busyIcon;
    private Object _userData;

    /** This is the icon that is shown when the tab requires attention. */
    private JLabel _needsAttentionIcon;

    /** True if this tab is pinned; pinned tabs show no text and no close button. */
    private boolean _isPinned;
    
    /** True if the mouse is hovering over this tab. */
    private boolean _isRollover;
    
    /** True if this is the currently selected tab. */
    private boolean _isSelected;

    /** True if the content displayed by this tab needs the user's attention. */
    private boolean _needsAttention;

    /** True if this tab shows a busy icon. */
    private boolean _isBusy;
    
    private JPopupMenu _popupMenu;
    private JMenuItem _closeTabMenuItem;
    private JMenuItem _closeOtherTabsMenuItem;
    private JMenuItem _pinUnpinTabMenuItem;
    private JMenuItem _newTabMenuItem;
    
    private static ResourceBundle _bundle;

    /**
     * Creates a new tab.
     * @param icon The icon to show to the left of the tab. Can be null.
     * @param text The text to show on the tab.
     */
    Tab(Icon icon, String text)
    {
        super(new GridBagLayout());

        // The three colors are derived from the system control color, so they follow the platform
        // theme.
        _selectedColor = SystemColor.control;
        // Unselected tabs are darker than the selected tab.
        _unselectedColor = UIUtils.tint(_selectedColor, SystemColor.controlDkShadow, 0.4F);

        // This color is used when the mouse rolls over an unselected tab.
        _rolloverColor = UIUtils.tint(_selectedColor, SystemColor.textHighlight, 0.15F);

        setBackground(_unselectedColor);
        _isPinned = false;
        _isRollover = false;
        _isSelected = false;
        _needsAttention = false;

        _icon = new JLabel(icon);

        _label = new JLabel(text);
        updateToolTipText();

        _busyIcon = new AnimatedBusyIcon();
        _busyIcon.setVisible(false);

        _needsAttentionIcon = new JLabel(ImageLoader.getImageIcon(ImageLoader.class, "warn16.gif",
            1006));
        _needsAttentionIcon.setVisible(false);

        _closeButton = new JButton();
        // A basic UI paints only what is set here, so the look and feel adds no button background
        // or border.
        _closeButton.setUI(new BasicButtonUI()); // Use the standard button painting methods.
        _closeButton.setContentAreaFilled(false);
        _closeButton.setBorderPainted(false);
        _closeButton.setFocusable(false);
        _closeButton.setMargin(new Insets(0, 0, 0, 0));
        _closeButton.setIcon(new CloseButtonIcon());
        _closeButton.setRolloverEnabled(true);
        _closeButton.setToolTipText(getLocalizedString("CLOSE_BUTTON_TOOLTIP"));
        _closeButton.addActionListener(this);

        add(_icon, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
            GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
        add(_busyIcon, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
            GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
        add(_needsAttentionIcon, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
        // The label is the only column with a weight, so it takes all extra width and pushes the
        // close button to the right edge.
        add(_label, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
            GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 0), 0, 0));
        add(_closeButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(2, CLOSE_BUTTON_GAP, 2, 2), 0, 0));

        // Reserve enough height in the tab for the close button.
        add(Box.createVerticalStrut(_closeButton.getPreferredSize().height),
            new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                
        setBorder(new TabBorder());
        // The tab is focusable at first, but setFocusable is reset whenever the selection changes.
        setFocusable(true);
        addFocusListener(this);
        addKeyListener(this);
    }

    /**
     * Store an object in this tab to keep track of it.
     * 
     * @param userData The user data to store. Can be null.
     */
    public void setUserData(Object userData)
    {
        _userData = userData;
    }

    public Object getUserData()
    {
        return _userData;
    }

    @Override
    public void focusGained(FocusEvent event)
    {
        repaint();
    }
    @Override
    public void focusLost(FocusEvent event)
    {
        repaint();
    }

    @Override
    public void keyPressed(KeyEvent event)
    {
        // Keyboard navigation is handed to the parent, which must be a TabBar.
        switch (event.getKeyCode())
        {
        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_DOWN:
            ((TabBar)getParent()).keySelectNextTab(this);
            break;

        case KeyEvent.VK_SPACE:
            // Space selects this tab only if it is not already selected.
            if (!_isSelected)
                ((TabBar)getParent()).setSelectedTab(this);
            break;

        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_UP:
            ((TabBar)getParent()).keySelectPreviousTab(this);
            break;
        }
    }

    @Override
    public void keyReleased(KeyEvent event) { }

    @Override
    public void keyTyped(KeyEvent event) { }

    public void actionPerformed(ActionEvent event)
    {
        TabBar parent = (TabBar)getParent();
        Object source = event.getSource();
        // The close button and the Close menu item take the same path through the parent.
        if (source == _closeButton || source == _closeTabMenuItem)
            parent.notifyTabCloseButtonClicked(this);
        else if (source == _closeOtherTabsMenuItem)
            parent.notifyCloseOtherTabsMenuClicked(this);
        else if (source == _newTabMenuItem)
            parent.fireNewTabButtonClick(0);
        else if (source == _pinUnpinTabMenuItem)
        {
            if (_isPinned)
                parent.unpinTab(this);
            else
                parent.pinTab(this);
        }
    }

    void setSelected(boolean selected)
    {
        if (_isSelected != selected)
        {
            _isSelected = selected;
            // Selection changes the color at once, with no animation, unlike rollover.
            setBackground(getTargetBackgroundColor());
            
            // Only allow a tab to have focus when it's selected.
            setFocusable(selected);
            // Selection affects whether the close button is shown under AUTOMATIC, so visibility
            // is recomputed here.
            handleSizeChanged();
        }
    }

    boolean isSelected()
    {
        return _isSelected;
    }

    /**
     * Called every time the mouse cursor enters or exits this tab. Animates the tab's background
     * color accordingly.
     *
     * @param isRollover True if the mouse cursor is over this tab.
     */
    void setRollover(boolean isRollover)
    {
        if (isRollover != _isRollover)
        {
            _isRollover = isRollover;
            
            // Animate the color change.
            Color targetBackgroundColor = getTargetBackgroundColor();
            Animator animator = Animator.getAnimator();
            animator.animate(this, Animator.Type.BACKGROUND_COLOR, ROLLOVER_ANIMATION_SPEED,
                targetBackgroundColor);
        }
    }
    
    /**
     * Returns the target background color based on the current state (selected or rollover), which
     * might not be equal to value returned by getBackground() if it's part of an animation.
     */
    private Color getTargetBackgroundColor()
    {
        Color targetBackgroundColor;
        
        if (_isRollover)
        {
            // A selected tab keeps its selected color while hovered; only unselected tabs use the
            // rollover color.
            if (_isSelected)
                targetBackgroundColor = _selectedColor;
            else
                // This tab is unselected, but it's rolled over.
                targetBackgroundColor = _rolloverColor;
        }
        else
        {
            if (_isSelected)
                targetBackgroundColor = _selectedColor;
            else
                targetBackgroundColor = _unselectedColor;
        }
        
        return targetBackgroundColor;
    }

    /**
     * Returns the best width for this tab given the current contents and insets.
     */
    int getPreferredWidth()
    {
        Insets insets = getInsets();
        int width = insets.left + insets.right;
        
        if (_icon.getIcon() != null)
            width += _icon.getIcon().getIconWidth() + _label.getIconTextGap();

        if (!_isPinned)
        {
            String text = _label.getText();
            // Empty text adds no width.
            if (!text.isEmpty())
                width += _label.getFontMetrics(_label.getFont()).stringWidth(text);
            
            // This must match the left inset given to the close button in the constructor.
            width += CLOSE_BUTTON_GAP;
            width += _closeButton.getWidth();
        }

        return width;
    }

    public void setTextAndIcon(String text, Icon icon)
    {
        _icon.setIcon(icon);
        _label.setText(text);
        updateToolTipText();
    }
    
    private void updateToolTipText()
    {
        StringBuilder html = new StringBuilder();
        html.append("<html><body><p><b>");
        // The label text is escaped so that markup characters in a tab name show up literally
        // inside the HTML tooltip.
        html.append(HTMLUtil.escape(_label.getText()));
        html.append("</b></p>");
        
        // When the tab both needs attention and is busy, only the attention message is shown.
        if (_needsAttention)
            html.append(HTMLUtil.escape(getLocalizedString("TAB_NEEDS_ATTENTION_TOOLTIP")));
        else if (_isBusy)
            html.append(HTMLUtil.escape(getLocalizedString("TAB_IS_BUSY_TOOLTIP")));
        
        html.append("</body></html>");
        
        setToolTipText(html.toString());
    }

    public String getText()
    {
        return _label.getText();
    }

    public Icon getIcon()
    {
        return _icon.getIcon();
    }

    void setCloseButtonPolicy(CloseButtonPolicy closeButtonPolicy)
    {
        _closeButtonPolicy = closeButtonPolicy;
        handleSizeChanged();
        invalidate();
        validate();
    }

    public void setBusy(boolean busy)
    {
        _isBusy = busy;
        // At most one of the three icons is visible. When both flags are set, busy wins here but
        // attention wins in setNeedsAttention, so the setter called last decides.
        _icon.setVisible(!busy && !_needsAttention); // Only show one of the icons.
        _busyIcon.setVisible(busy);
        _needsAttentionIcon.setVisible(!busy && _needsAttention);
        updateToolTipText();
    }

    /**
     * Sets whether the content of this tab needs attention.
     */
    void setNeedsAttention(boolean needsAttention)
    {
        _needsAttention = needsAttention;
        // Same single-icon rule as in setBusy, except that here needs-attention takes priority
        // over busy.
        _icon.setVisible(!needsAttention && !_isBusy); // Only show one of the icons.
        _busyIcon.setVisible(!needsAttention && _isBusy);
        _needsAttentionIcon.setVisible(needsAttention);
        updateToolTipText();
    }

    public boolean getNeedsAttention()
    {
        return _needsAttention;
    }

    /**
     * Pinned tabs have a fixed width. Their text and close button are not shown.
     */
    void setPinned(boolean isPinned)
    {
        if (_isPinned != isPinned)
        {
            _isPinned = isPinned;
            _label.setVisible(!isPinned);
            if (isPinned)
            {
                // Give pinned tabs a fixed width so that they look like square icons.
                Rectangle bounds = getBounds();
                bounds.width = 20;
                // Going through the overridden setBounds triggers handleSizeChanged, and that
                // hides the close button of the now-pinned tab.
                setBounds(bounds);
            }
        }
    }

    public boolean isPinned()
    {
        return _isPinned;
    }

    public void addMouseListener(MouseListener listener)
    {
        super.addMouseListener(listener);
        
        // The close button gets the same mouse listeners as the tab, so that mouse events on it
        // reach the same listeners.
        if (_closeButton != null) // Due to initialization order.
            _closeButton.addMouseListener(listener);
    }
    
    public void removeMouseListener(MouseListener listener)
    {
        super.removeMouseListener(listener);

        if (_closeButton != null) // Due to initialization order.
            _closeButton.removeMouseListener(listener);
    }

    @Override
    public void setBounds(int left, int top, int width, int height)
    {
        super.setBounds(left, top, width, height);
        handleSizeChanged();
    }

    @Override
    public void setBounds(Rectangle bounds)
    {
        super.setBounds(bounds);
        handleSizeChanged();
    }

    /**
     * Decides whether the close button is visible. The rules are checked in this order: a pinned
     * tab never shows it, a lone tab in the bar never shows it, and under AUTOMATIC an unselected
     * tab hides it once its width falls below the bar's minimum tab width; SHOW and HIDE show and
     * hide it. This runs on every setBounds call, on each selection change and on each change of
     * policy, so the parent must already be a TabBar when it is called.
     */
    private void handleSizeChanged()
    {
        if (_isPinned)
        {
            if (_closeButton.isVisible())
            {
                _closeButton.setVisible(false);
                
                // Lay out the tab contents again.
                invalidate();
                validate();
            }
        }
        else if (((TabBar)getParent()).getTabs().length == 1)
        {
            // There is only one tab, so don't show the close button.
            _closeButton.setVisible(false);
            invalidate();
            validate();
        }
        else
        {
            boolean shouldShowCloseButton;
            if (_closeButtonPolicy != CloseButtonPolicy.AUTOMATIC)
                shouldShowCloseButton = _closeButtonPolicy == CloseButtonPolicy.SHOW;
            // The selected tab keeps its close button even when it is narrower than the minimum
            // width.
            else if (_isSelected)
                shouldShowCloseButton = true; // The selected tab always has a close button.
            else
            {
                // An unselected tab narrower than the bar's minimum width drops its close button,
                // which leaves more room for the text.
                if (getWidth() < ((TabBar)getParent()).getMinTabWidth())
                    shouldShowCloseButton = false;
                else
                    shouldShowCloseButton = true;
            }

            // Layout is only redone when the close button's visibility actually changes. Each
            // invalidate/validate pass runs again on every setBounds call, so skipping it when
            // nothing changed avoids a relayout on each resize.
            if (_closeButton.isVisible() ^ shouldShowCloseButton) // XOR semantics.
            {
                _closeButton.setVisible(shouldShowCloseButton);

                // Lay out the tab contents again.
                invalidate();
                validate();
            }
        }
    }
    
    @Override
    public JPopupMenu getComponentPopupMenu()
    {
        final TabBar parent = (TabBar)getParent();
        // The menu is built once per tab and reused afterward. The pin/unpin item exists only if
        // pinning was enabled when the menu was first built.
        if (_popupMenu == null)
        {
            _popupMenu = new JPopupMenu();

            _closeTabMenuItem = new JMenuItem(getLocalizedString("CLOSE_TAB_MENU"));
            _closeTabMenuItem.addActionListener(this);

            _closeOtherTabsMenuItem = new JMenuItem(getLocalizedString("CLOSE_OTHER_TABS_MENU"));
            _closeOtherTabsMenuItem.addActionListener(this);

            _newTabMenuItem = new JMenuItem(getLocalizedString("NEW_TAB_MENU"));
            _newTabMenuItem.addActionListener(this);


            _popupMenu.add(_closeTabMenuItem);
            _popupMenu.add(_closeOtherTabsMenuItem);
            _popupMenu.add(_newTabMenuItem);

            if (parent.isPinningEnabled())
            {
                // Don't set the text here. It will get set later depending on whether the tab is
                // currently pinned or unpinned.
                _pinUnpinTabMenuItem = new JMenuItem("");

                _pinUnpinTabMenuItem.addActionListener(this);
                _popupMenu.add(_pinUnpinTabMenuItem);
            }
        }

        // Set the text of the Pin/Unpin tab menu item, since each tab can be in a different pinned
        // state.
        if (parent.isPinningEnabled())
        {
            if (_isPinned)
                _pinUnpinTabMenuItem.setText(getLocalizedString("UNPIN_TAB_MENU"));
            else
                _pinUnpinTabMenuItem.setText(getLocalizedString("PIN_TAB_MENU"));
        }

        int tabCount = parent.getTabCount();
        _closeTabMenuItem.setEnabled(tabCount >= 2);         // We always want one tab visible.
        // Closing the other tabs likewise needs at least two tabs.
        _closeOtherTabsMenuItem.setEnabled(tabCount >= 2);

        return _popupMenu;
    }

    static String getLocalizedString(String key)
    {
        // The bundle is loaded on first use and then shared by all tabs. A missing key makes
        // getString throw MissingResourceException.
        if (_bundle == null)
            _bundle = ResourceBundle.getBundle("sybase.isql.tabbar.TabBarResources");
        return _bundle.getString(key);
    }

    @Override
    public String toString()
    {
        return _label.getText();
    }

//---------------------------------------------------------------------------------------------------------------------
// Static methods
//---------------------------------------------------------------------------------------------------------------------
    private static boolean dbgEnabled()
    {
        return false;
    }

//---------------------------------------------------------------------------------------------------------------------
// Inner classes
//---------------------------------------------------------------------------------------------------------------------

    private static class CloseButtonIcon implements Icon
    {
        private static final int SIZE = 12;
        /**
         * A SIZE of 12 gives a HALF_SIZE of 6, so the X strokes run from offset 3 to offset 9, a 6
         * px cross centered in the icon.
         */
        private static final int HALF_SIZE = SIZE / 2;

        CloseButtonIcon() { }

        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            // This icon is only meant for JButtons, because it reads the button model's pressed
            // and rollover states.
            JButton button = (JButton)c;
            ButtonModel model = button.getModel();
            Graphics2D g2 = (Graphics2D)g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            if (model.isPressed())
            {
                g2.setStroke(new java.awt.BasicStroke(1));

                g2.setColor(Color.black);
                g2.drawRect(x, y, HALF_SIZE + 3, HALF_SIZE + 3);
                g2.setColor(new Color(176, 0, 0));    // Dark red
                g2.fillRect(x + 1, y + 1, HALF_SIZE + 3, HALF_SIZE + 3);

                g2.setStroke(new java.awt.BasicStroke(1.5f));
                g2.setColor(Color.white);
                g2.drawLine(x + HALF_SIZE - 3, y + HALF_SIZE - 3, x + HALF_SIZE + 3,
                    y + HALF_SIZE + 3);
                g2.drawLine(x + HALF_SIZE - 3, y + HALF_SIZE + 3, x + HALF_SIZE + 3,
                    y + HALF_SIZE - 3);
            }
            else if (model.isRollover())
            {
                g2.setStroke(new java.awt.BasicStroke(1));

                g2.setColor(Color.gray);
                g2.drawRect(x, y, HALF_SIZE + 3, HALF_SIZE + 3);
                g2.setColor(new Color(228, 228, 228));    // Light gray
                g2.fillRect(x + 1, y + 1, HALF_SIZE + 3, HALF_SIZE + 3);

                g2.setStroke(new java.awt.BasicStroke(1.5f));
                g2.setColor(Color.darkGray);
                g2.drawLine(x + HALF_SIZE - 3, y + HALF_SIZE - 3, x + HALF_SIZE + 3,
                    y + HALF_SIZE + 3);
                g2.drawLine(x + HALF_SIZE - 3, y + HALF_SIZE + 3, x + HALF_SIZE + 3,
                    y + HALF_SIZE - 3);
            }
            else
            {
                g2.setStroke(new java.awt.BasicStroke(1.5f));
                g2.setColor(Color.darkGray);
                g2.drawLine(x + HALF_SIZE - 3, y + HALF_SIZE - 3, x + HALF_SIZE + 3,
                    y + HALF_SIZE + 3);
                g2.drawLine(x + HALF_SIZE - 3, y + HALF_SIZE + 3, x + HALF_SIZE + 3,
                    y + HALF_SIZE - 3);
            }
        }

        public int getIconWidth()
        {
            return SIZE;
        }

        public int getIconHeight()
        {
            return SIZE;
        }
    }
}
