// Stand-in for the platform's MessageChannels: the channels a message is sent through.
package kd.bos.message.api;

public enum MessageChannels {
    MC("mc");

    private final String number;

    MessageChannels(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
