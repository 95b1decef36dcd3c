package net.sf.dc.console.components;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import net.sf.dc.console.PictureView;
import net.sf.dc.messages.Messages;
import net.sf.ixbevan.util.Base64;
import net.sf.ixbevan.util.StringUtils;
import net.sf.ixbevan.util.Utilities;

/** Shows a picture scaled to the field. Its value is the picture as Base64 text, null for none. */
public class PictureField extends JComponent {

    private final boolean fitPicture;
    private String base64;
    private Image image;

    /**
     * fitPicture: the preferred size is the picture's own, as PictureView sizes itself by it;
     * else it is fixed. viewer: a click on the enabled field opens PictureView on the picture and
     * takes the picture saved there. The third flag has no meaning here.
     */
    public PictureField(boolean fitPicture, boolean viewer, boolean unused) {
        this.fitPicture = fitPicture;
        setOpaque(true);
        setBorder(ComponentFactory.getBorder());
        setPreferredSize(new Dimension(150, 150));
        setMinimumSize(new Dimension(150, 150));
        if (viewer) {
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (isEnabled())
                        openViewer();
                }
            });
        }
    }

    private void openViewer() {
        PictureView view = new PictureView(base64 == null ? null : Utilities.createCachedImage(base64));
        // Changed: saved in the viewer after an import or a delete, which leave no url.
        if (!view.wasClosed() && view.getUrl() == null)
            setValue(view.getPictureBase64());
    }

    /** value: the URL of a picture file, Base64 text, or null or empty text for none. */
    public void setValue(Object value) {
        flush();
        base64 = value instanceof URL ? Utilities.fileToBase64String((URL) value) : (String) value;
        if (StringUtils.isEmpty(base64))
            base64 = null;
        else {
            try {
                image = ImageIO.read(new ByteArrayInputStream(Base64.decode(base64.toCharArray())));
            } catch (Exception e) {
                Messages.setMessage(e);
            }
        }
        revalidate();
        repaint();
    }

    public Object getValue() {
        return base64;
    }

    public boolean isEmpty() {
        return base64 == null;
    }

    /** Lets go of the image; the value stays. */
    public void flush() {
        if (image != null)
            image.flush();
        image = null;
    }

    public Dimension getPreferredSize() {
        if (fitPicture && image != null)
            return new Dimension(image.getWidth(null), image.getHeight(null));
        return super.getPreferredSize();
    }

    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        if (image == null)
            return;
        double scale = Math.min((double) getWidth() / image.getWidth(null), (double) getHeight() / image.getHeight(null));
        int width = (int) (image.getWidth(null) * scale);
        int height = (int) (image.getHeight(null) * scale);
        g.drawImage(image, (getWidth() - width) / 2, (getHeight() - height) / 2, width, height, this);
    }
}
