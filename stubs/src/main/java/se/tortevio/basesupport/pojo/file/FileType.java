// Stand-in for the ESL server's kinds of stored files.
package se.tortevio.basesupport.pojo.file;

public enum FileType {
    Image
}
