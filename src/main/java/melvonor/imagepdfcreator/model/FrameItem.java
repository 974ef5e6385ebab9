package melvonor.imagepdfcreator.model;

/**
 * A frame chosen from a group; UiFrameGroup rows may carry one.
 */
public class FrameItem {
}
