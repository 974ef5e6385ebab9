package melvonor.imagepdfcreator;

/**
 * Theme given to the Matisse picker below API 33.
 */
public abstract class R$style {
  public static final int Matisse_Dracula = 2131951906;
}
