/*
 * A small language-choice window: the constructor sets English as the default locale first, and
 * each button replaces it with its own code and hides the window, so closing the window without a
 * choice leaves English. Callers read the result from the default locale.
 */
package obrolio.common.gui;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import obrolio.common.utils.LocaleUtil;

/**
 * First-start choice of the language; the choice becomes the default locale. Closing the window
 * keeps English.
 */
public class LangChoiceStage extends Stage {

	public LangChoiceStage() {
		LocaleUtil.configLocale("en_US");
		Button english = new Button("English");
		english.setOnAction(e -> choose("en_US"));
		Button chinese = new Button("中文");
		chinese.setOnAction(e -> choose("zh_CN"));
		VBox box = new VBox(10, new Label("Language / 语言"), new HBox(10, english, chinese));
		box.setPadding(new Insets(15));
		setScene(new Scene(box));
		setTitle("Language / 语言");
	}

	private void choose(String code) {
		LocaleUtil.configLocale(code);
		hide();
	}
}
