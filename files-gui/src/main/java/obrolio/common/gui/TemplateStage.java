package obrolio.common.gui;

import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

/**
 * A dialog with OK and Cancel under the subclass's content in bp. OK takes the subclass's result
 * and closes.
 */
public abstract class TemplateStage extends Stage {

	protected BorderPane bp = new BorderPane();

	public TemplateStage() {
		ResourceBundle rb = ResourceBundle.getBundle("properties.gui-files");
		Button ok = new Button(rb.getString("OK"));
		ok.setDefaultButton(true);
		ok.setOnAction(e -> {
			prepareResult();
			hide();
		});
		Button cancel = new Button(rb.getString("CANCEL"));
		cancel.setCancelButton(true);
		cancel.setOnAction(e -> hide());
		HBox buttons = new HBox(10, ok, cancel);
		buttons.setPadding(new Insets(10));
		bp.setBottom(buttons);
		setScene(new Scene(bp));
	}

	protected abstract Object prepareResult();
}
