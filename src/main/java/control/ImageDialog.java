/*
 * Shows one image at its natural size inside a scroll pane. The constructor runs initComponents,
 * which creates the label, so setImage can only work after it. Each setImage call replaces the
 * label's icon and then re-packs the dialog.
 */
package control;

import java.awt.Frame;
import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Shows one picture.
 */
public class ImageDialog extends javax.swing.JDialog {

    public ImageDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    public void setImage(Image image) {
        imageLabel.setIcon(new ImageIcon(image));
        // Packing again after the icon changes makes the dialog grow or shrink to fit the new
        // image's preferred size.
        pack();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        imageLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Image");

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        imageLabel.setName("imageLabel"); // NOI18N
        jScrollPane1.setViewportView(imageLabel);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel imageLabel;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
}
