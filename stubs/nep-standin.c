/*
 * STAND-IN, not the real device: a Nexo E&P on a USB bus, for machines that have none.
 *
 * Loaded with LD_PRELOAD, this library takes libusb-0.1's place under the real libusb-java
 * (its Java classes and its JNI glue libusbJava.so): it defines the usb_* functions that
 * libusbJava.so imports, shows one bus holding one Nexo E&P, and answers the requests of
 * comm.NConn (the protocol is written at the top of NConn.java) on its bulk endpoints.
 *
 * Its starting state is read from the plain text file named by the environment variable
 * NEP_STATE (sample: stubs/nep-state.txt), one "key=value" a line: ip, mask, gateway, firmware,
 * serial, music, buffer, and one "license=" and one "error=" line a slot (empty: an empty slot;
 * "\n" in an error text stands for a line break). Without that file the bus holds no device.
 * The state is kept in memory while the program runs. Every request and reply is printed on
 * standard error.
 *
 * Build: gcc -shared -fPIC -o target/libnep-standin.so stubs/nep-standin.c   (needs libusb-dev)
 */
#include <stdio.h>
#include <string.h>
#include <usb.h>

#define SLOTS 16
#define TEXT 1024

struct usb_dev_handle { int unused; };

static struct usb_endpoint_descriptor endpoints[2] = {
    { USB_DT_ENDPOINT_SIZE, USB_DT_ENDPOINT, 0x01, USB_ENDPOINT_TYPE_BULK, 64, 0, 0, 0, NULL, 0 },
    { USB_DT_ENDPOINT_SIZE, USB_DT_ENDPOINT, 0x82, USB_ENDPOINT_TYPE_BULK, 64, 0, 0, 0, NULL, 0 },
};
static struct usb_interface_descriptor altsetting = {
    USB_DT_INTERFACE_SIZE, USB_DT_INTERFACE, 0, 0, 2, USB_CLASS_VENDOR_SPEC, 0, 0, 0, endpoints, NULL, 0
};
static struct usb_interface interface = { &altsetting, 1 };
static struct usb_config_descriptor config = {
    USB_DT_CONFIG_SIZE, USB_DT_CONFIG, 32, 1, 1, 0, 0x80, 50, &interface, NULL, 0
};
static struct usb_bus bus;
static struct usb_device device;
static struct usb_dev_handle handle;

static char ip[3][16], start_ip[3][16];
static char firmware[64], serial[64], music[TEXT], buffer[TEXT];
static char passwords[3][64];
static char licenses[SLOTS][TEXT], errors[SLOTS][TEXT];
static int num_licenses, num_errors, loaded;
static char reply[4 * TEXT];
static int reply_len = -1;
static char error_text[128] = "no error";

static void set_text(char *dst, size_t size, const char *src)
{
    size_t n = 0;
    for (; *src && n + 1 < size; src++) {
        if (src[0] == '\\' && src[1] == 'n') {
            dst[n++] = '\n';
            src++;
        } else {
            dst[n++] = *src;
        }
    }
    dst[n] = 0;
}

static void load_state(void)
{
    const char *path = getenv("NEP_STATE");
    FILE *f = path ? fopen(path, "r") : NULL;
    char line[TEXT];

    loaded = 1;
    strcpy(bus.dirname, "001");
    if (!f) {
        fprintf(stderr, "nep-standin: no state file in NEP_STATE (%s): no Nexo E&P on the bus\n",
                path ? path : "unset");
        return;
    }
    while (fgets(line, sizeof line, f)) {
        char *value = strchr(line, '=');
        if (!value)
            continue;
        *value++ = 0;
        value[strcspn(value, "\r\n")] = 0;
        if (!strcmp(line, "ip"))
            set_text(start_ip[0], 16, value);
        else if (!strcmp(line, "mask"))
            set_text(start_ip[1], 16, value);
        else if (!strcmp(line, "gateway"))
            set_text(start_ip[2], 16, value);
        else if (!strcmp(line, "firmware"))
            set_text(firmware, sizeof firmware, value);
        else if (!strcmp(line, "serial"))
            set_text(serial, sizeof serial, value);
        else if (!strcmp(line, "music"))
            set_text(music, TEXT, value);
        else if (!strcmp(line, "buffer"))
            set_text(buffer, TEXT, value);
        else if (!strcmp(line, "license") && num_licenses < SLOTS)
            set_text(licenses[num_licenses++], TEXT, value);
        else if (!strcmp(line, "error") && num_errors < SLOTS)
            set_text(errors[num_errors++], TEXT, value);
    }
    fclose(f);
    memcpy(ip, start_ip, sizeof ip);

    strcpy(device.filename, "002");
    device.bus = &bus;
    device.descriptor = (struct usb_device_descriptor) {
        USB_DT_DEVICE_SIZE, USB_DT_DEVICE, 0x0200, 0, 0, 0, 64, 0x16c0, 0x05dc, 0x0100, 0, 0, 0, 1
    };
    device.config = &config;
    device.devnum = 2;
    bus.devices = &device;
}

/* A slot number in range, or -1. */
static int slot(const char *arg, int count)
{
    int n;
    return sscanf(arg, "%d", &n) == 1 && n >= 0 && n < count ? n : -1;
}

/* Puts "OK", "OK text" (text not NULL) or "EMPTY" (text empty, when empty_ok) in reply. */
static void answer(const char *text, int empty_ok)
{
    if (text && !*text && empty_ok)
        strcpy(reply, "EMPTY");
    else
        snprintf(reply, sizeof reply, text ? "OK %s" : "OK", text);
}

static void handle_request(const char *req)
{
    const char *arg = strchr(req, ' ');
    char cmd[16] = "";
    char a[3][16];
    int n;

    arg = arg ? arg + 1 : "";
    sscanf(req, "%15s", cmd);
    strcpy(reply, "ERR Solicitud desconocida");
    if (!strcmp(cmd, "GETIP")) {
        snprintf(reply, sizeof reply, "OK %s %s %s", ip[0], ip[1], ip[2]);
    } else if (!strcmp(cmd, "SETIP")) {
        if (sscanf(arg, "%15s %15s %15s", a[0], a[1], a[2]) == 3) {
            memcpy(ip, a, sizeof ip);
            answer(NULL, 0);
        } else {
            strcpy(reply, "ERR Configuración IP incompleta");
        }
    } else if (!strcmp(cmd, "VERSION")) {
        answer(firmware, 0);
    } else if (!strcmp(cmd, "SERIAL")) {
        answer(serial, 0);
    } else if (!strcmp(cmd, "MUSICPASS") || !strcmp(cmd, "BUFPASS") || !strcmp(cmd, "CONFPASS")) {
        set_text(passwords[cmd[0] == 'M' ? 0 : cmd[0] == 'B' ? 1 : 2], 64, arg);
        answer(NULL, 0);
    } else if (!strcmp(cmd, "MUSICRESET")) {
        music[0] = 0;
        answer(NULL, 0);
    } else if (!strcmp(cmd, "BUFCLEAR")) {
        buffer[0] = 0;
        answer(NULL, 0);
    } else if (!strcmp(cmd, "FACTORYRESET")) {
        memcpy(ip, start_ip, sizeof ip);
        memset(passwords, 0, sizeof passwords);
        music[0] = buffer[0] = 0;
        answer(NULL, 0);
    } else if (!strcmp(cmd, "LICMAX")) {
        snprintf(reply, sizeof reply, "OK %d", num_licenses);
    } else if (!strcmp(cmd, "ERRMAX")) {
        snprintf(reply, sizeof reply, "OK %d", num_errors);
    } else if (!strcmp(cmd, "LICGET") || !strcmp(cmd, "LICDEL")) {
        if ((n = slot(arg, num_licenses)) < 0)
            strcpy(reply, "ERR Ranura de licencia inexistente");
        else if (cmd[3] == 'G')
            answer(licenses[n], 1);
        else {
            licenses[n][0] = 0;
            answer(NULL, 0);
        }
    } else if (!strcmp(cmd, "ERRGET")) {
        if ((n = slot(arg, num_errors)) < 0)
            strcpy(reply, "ERR Ranura de registro inexistente");
        else
            answer(errors[n], 1);
    } else if (!strcmp(cmd, "ERRCLEAR")) {
        memset(errors, 0, sizeof errors);
        answer(NULL, 0);
    } else if (!strcmp(cmd, "LICADD")) {
        /* The device's own licence check: no code is accepted here. */
        strcpy(reply, "ERR Licencia rechazada: el código no corresponde a este equipo");
    } else if (!strcmp(cmd, "RESETCPU")) {
        answer(NULL, 0);
    }
    reply_len = strlen(reply);
    fprintf(stderr, "nep-standin: %s -> %s\n", req, reply);
}

static int unsupported(void)
{
    strcpy(error_text, "not supported by the Nexo E&P stand-in");
    return -1;
}

void usb_init(void) {}
void usb_set_debug(int level) { }
int usb_find_busses(void) { if (!loaded) load_state(); return 1; }
int usb_find_devices(void) { return bus.devices ? 1 : 0; }
struct usb_bus *usb_get_busses(void) { return &bus; }
char *usb_strerror(void) { return error_text; }

usb_dev_handle *usb_open(struct usb_device *dev)
{
    return dev == &device ? &handle : NULL;
}

int usb_close(usb_dev_handle *dev) { reply_len = -1; return 0; }
int usb_set_configuration(usb_dev_handle *dev, int c) { return c == 1 ? 0 : unsupported(); }
int usb_claim_interface(usb_dev_handle *dev, int i) { return i == 0 ? 0 : unsupported(); }
int usb_release_interface(usb_dev_handle *dev, int i) { return 0; }
int usb_set_altinterface(usb_dev_handle *dev, int a) { return a == 0 ? 0 : unsupported(); }
int usb_clear_halt(usb_dev_handle *dev, unsigned int ep) { return 0; }
int usb_reset(usb_dev_handle *dev) { return 0; }

int usb_bulk_write(usb_dev_handle *dev, int ep, const char *bytes, int size, int timeout)
{
    char req[TEXT];
    if ((ep & ~0x80) != 0x01 || size >= TEXT)
        return unsupported();
    memcpy(req, bytes, size);
    req[size] = 0;
    handle_request(req);
    return size;
}

int usb_bulk_read(usb_dev_handle *dev, int ep, char *bytes, int size, int timeout)
{
    int n = reply_len < size ? reply_len : size;
    memset(bytes, 0, size);
    if ((ep | 0x80) != 0x82)
        return unsupported();
    if (reply_len < 0) {
        strcpy(error_text, "timeout: no request to answer");
        return -110;
    }
    memcpy(bytes, reply, n);
    reply_len = -1;
    return n;
}

int usb_get_string(usb_dev_handle *d, int i, int l, char *b, size_t n) { return unsupported(); }
int usb_get_string_simple(usb_dev_handle *d, int i, char *b, size_t n) { return unsupported(); }
int usb_get_descriptor(usb_dev_handle *d, unsigned char t, unsigned char i, void *b, int n) { return unsupported(); }
int usb_get_descriptor_by_endpoint(usb_dev_handle *d, int e, unsigned char t, unsigned char i, void *b, int n) { return unsupported(); }
int usb_interrupt_write(usb_dev_handle *d, int e, const char *b, int n, int t) { return unsupported(); }
int usb_interrupt_read(usb_dev_handle *d, int e, char *b, int n, int t) { return unsupported(); }
int usb_control_msg(usb_dev_handle *d, int rt, int r, int v, int i, char *b, int n, int t) { return unsupported(); }
