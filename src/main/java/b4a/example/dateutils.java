package b4a.example;

/** Named only as a field type by the other modules. */
public class dateutils {
}
