// Stand-in for the PDF SDK's com.pspdfkit.framework.DocumentInfoView (not rebuilt; members the project's files call).
package com.pspdfkit.framework;
import java.util.List;
public class DocumentInfoView {
    public interface EditableAdapter {
        void setItems(List<TypedGroup> items);
        List<TypedGroup> getItems();
        void enableEditing();
        void disableEditing();
        boolean isEditable();
    }
}
