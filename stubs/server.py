#!/usr/bin/env python3
"""Stand-in for the car park's server (https://www.garaje.example/jsonphp), which can't be had here.

Answers every page that the app posts to, on 127.0.0.1.
Its state lives in memory, seeded from data.json beside it; every answer is computed from that state
and the request. The card-payment page is a plain stand-in that charges nothing: it answers unpaid.

    python3 stubs/server.py [--port 8765] [--data stubs/data.json]

It prints "listening on <port>" once it is ready (port 0 picks a free one).
"""
import argparse
import datetime
import json
import math
import os
import re
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

FMT = '%Y-%m-%d %H:%M:%S'
REMINDER = 'Recuerde avisar de su llegada'
# The password the app sends when a reservation is opened from its owner's list.
LIST_PASSWORD = 'RESERVATION_PASSWORD_PLACEHOLDER'


def seed_date(text, now):
    """'+3d10:00' is three days from today at 10:00; '-80m' eighty minutes ago."""
    m = re.fullmatch(r'([+-]\d+)d(\d\d):(\d\d)', text)
    if m:
        day = now.replace(hour=int(m[2]), minute=int(m[3]), second=0, microsecond=0)
        return day + datetime.timedelta(days=int(m[1]))
    m = re.fullmatch(r'([+-]\d+)m', text)
    return (now + datetime.timedelta(minutes=int(m[1]))).replace(second=0, microsecond=0)


class Park:
    def __init__(self, data):
        self.lock = threading.Lock()
        self.rates = data['rates']
        self.included = data['included_occupants']
        self.extra_occupant = data['extra_occupant']
        self.capacity = data['capacity']
        self.next_reservation = data['next_reservation']
        self.next_invoice = data['next_invoice']
        self.brands = data['brands']
        self.users = {u['username']: u for u in data['users']}
        now = datetime.datetime.now()
        self.reservations = {}
        for seed in data['reservations']:
            user = self.users[seed['user']]
            r = dict(user['drivers'][seed['driver']])
            r.update(user['vehicles'][seed['vehicle']])
            r.update(Nord=seed['Nord'], user=user['username'], REstado=seed['REstado'],
                     Entrada=seed_date(seed['Entrada'], now).strftime(FMT),
                     Salida=seed_date(seed['Salida'], now).strftime(FMT),
                     ocuE=seed['ocuE'], ocuS=seed['ocuS'], NVUELO=seed['NVUELO'],
                     Observaciones=seed['Observaciones'], Recogida=seed['Recogida'],
                     Factura=seed.get('Factura', '0'), aviso='0', cuandoav='', posguagua='',
                     tipoR='A', FPAGO=self.payment_form(user), paid=0.0)
            self.price(r)
            r['paid'] = r['Total'] if seed['paid'] == 'total' else seed['paid']
            self.reservations[r['Nord']] = r

    # --- rules -----------------------------------------------------------------------------
    @staticmethod
    def payment_form(user):
        # Private clients pay by card before the reservation holds; others are billed on credit.
        return 'EFECTIVO' if user['tipocl'] == '0' else 'CREDITO'

    def quote(self, entry, exit_, vehicle_type, occupants_in, occupants_out):
        """Days, extras and total for a stay, from the stored rates."""
        hours = (datetime.datetime.strptime(exit_, FMT) - datetime.datetime.strptime(entry, FMT)).total_seconds() / 3600
        days = max(1, math.ceil(hours / 24))
        rate = self.rates.get(vehicle_type or 'TURISMO', self.rates['TURISMO'])
        occupants = max(int(occupants_in or 0), int(occupants_out or 0))
        extras = max(0, occupants - self.included) * self.extra_occupant
        return days, extras, round(max(days * rate['per_day'], rate['minimum']) + extras, 2)

    def price(self, r):
        r['Dias'], r['Plavado'], r['Total'] = self.quote(r['Entrada'], r['Salida'], r['tipo_veh'], r['ocuE'], r['ocuS'])

    def occupied(self, entry, exit_, skip=None):
        return sum(1 for r in self.reservations.values()
                   if r['REstado'] in ('A', 'E', 'P') and r['Nord'] != skip
                   and r['Entrada'] < exit_ and entry < r['Salida'])

    def pending(self, r):
        return round(r['Total'] - r['paid'], 2)

    def payment_state(self, r):
        if r['FPAGO'] == 'CREDITO':
            return 'CREDITO'
        if r['paid'] == 0:
            return 'NO PAGADA'
        return 'PAGADA' if self.pending(r) == 0 else 'PDTPAGO'

    def reminder(self, r):
        exit_ = datetime.datetime.strptime(r['Salida'], FMT)
        due = r['REstado'] == 'E' and r['aviso'] == '0' and datetime.datetime.now() >= exit_ - datetime.timedelta(hours=2)
        return REMINDER if due else ''

    def card(self, r):
        return {'Nord': r['Nord'], 'Matricula': r['Matricula'], 'Entrada': r['Entrada'], 'Salida': r['Salida'],
                'REstado': r['REstado'], 'Dias': str(r['Dias']), 'PAGADO': '%.2f' % r['paid'],
                'Conductor': r['Conductor'], 'DNI': r['DNI'], 'EMail': r['EMail'], 'colect': r['colect'],
                'Tfno': r['Tfno'], 'Marca': r['Marca'], 'Modelo': r['Modelo'], 'Color': r['Color'],
                'ocuE': r['ocuE'], 'ocuS': r['ocuS'], 'TipodeParking': r['tipo_veh'], 'Recogida': r['Recogida'],
                'Observaciones': r['Observaciones'], 'NVUELO': r['NVUELO'], 'Factura': r['Factura'],
                'Total': '%.2f' % r['Total'], 'Extras': 'si' if r['Plavado'] else 'no', 'Plavado': '%.2f' % r['Plavado'],
                'aviso': r['aviso'], 'cuandoav': r['cuandoav'], 'PAGADA': self.payment_state(r),
                'PDTPAGO': self.pending(r), 'FPAGO': r['FPAGO'], 'tipoR': r['tipoR'], 'posguagua': r['posguagua']}

    def login(self, f):
        user = self.users.get(f.get('username', ''))
        if user is None or user['password'] != f.get('password'):
            return None
        return user

    # --- pages -----------------------------------------------------------------------------
    def jsonuser(self, f):
        user = self.login(f)
        if user is None:
            return {'login': '0', 'msgtxt': 'Usuario o contraseña incorrectos'}
        mine = sorted((r for r in self.reservations.values() if r['user'] == user['username']),
                      key=lambda r: r['Entrada'], reverse=True)
        if not mine:
            return {'login': '1', 'count': '0', 'msgtxt': 'No tiene reservas',
                    'results': [{'Conductor': user['drivers'][0]['Conductor']}]}
        return {'login': '1', 'count': str(len(mine)),
                'results': [{'Nord': r['Nord'], 'avisog': self.reminder(r), 'Matricula': r['Matricula'],
                             'Entrada': r['Entrada'], 'REstado': r['REstado'], 'Factura': r['Factura'],
                             'Salida': r['Salida'], 'Conductor': r['Conductor']} for r in mine]}

    def reservation(self, f, password_is_dni=True):
        r = self.reservations.get(f.get('username', ''))
        if r is None or (password_is_dni and f.get('password', '').upper() not in (r['DNI'], LIST_PASSWORD)):
            return None
        return r

    def refused(self, text):
        return {'login': '0', 'msgtxt': text}

    def jsonreserva(self, f):
        r = self.reservation(f)
        if r is None:
            return self.refused('Reserva o DNI incorrectos')
        return {'login': '1', 'count': '1', 'results': [self.card(r)]}

    def avisollegada(self, f):
        r = self.reservation(f)
        if r is None:
            return self.refused('Reserva o DNI incorrectos')
        if r['aviso'] == '0':
            r.update(aviso='1', cuandoav=datetime.datetime.now().strftime(FMT), posguagua='0')
            return {'login': '1', 'msgtxt': 'Aviso de llegada recibido'}
        r.update(aviso='0', cuandoav='', posguagua='')
        return {'login': '1', 'msgtxt': 'Aviso de llegada anulado'}

    def facturar(self, f):
        r = self.reservation(f)
        if r is None:
            return self.refused('Reserva o DNI incorrectos')
        if r['Factura'] != '0' or self.pending(r) != 0:
            return self.refused('Reserva no facturable')
        r['Factura'] = str(self.next_invoice)
        self.next_invoice += 1
        return {'login': '1', 'msgtxt': 'Factura ' + r['Factura']}

    def verfactura(self, f):
        r = self.reservation(f, password_is_dni=False)
        if r is None or r['Factura'] == '0' or r['Factura'] != f.get('password'):
            return self.refused('Factura no encontrada')
        return {'login': '1', 'msgtxt': 'Factura ' + r['Factura']}

    def bajares(self, f):
        r = self.reservation(f, password_is_dni=False)
        if r is None:
            return self.refused('Reserva no encontrada')
        if r['Factura'] != '0':
            return self.refused('Reserva facturada: no admite anulación')
        r['REstado'] = 'B'
        r['Observaciones'] = ('BAJA APP: ' + f.get('password', '') + ' ' + r['Observaciones']).strip()
        return {'login': '1', 'msgtxt': 'Reserva anulada'}

    def modificarres(self, f):
        r = self.reservation(f)
        if r is None:
            return self.refused('Reserva o DNI incorrectos')
        if r['Factura'] != '0' or r['REstado'] not in ('A', 'E'):
            return self.refused('La reserva no admite modificaciones')
        fecE, fecS = f['fecE'], f['fecS']
        if r['REstado'] == 'E':
            fecE = r['Entrada']
        if fecE >= fecS:
            return self.refused('Fecha de Entrada mayor que Fecha de Salida')
        notes = f.get('Observaciones', '').strip()
        r.update(ocuE=f['ocuE'], ocuS=f['ocuS'], NVUELO=f['NVUELO'], Recogida=f['Recogida'], Entrada=fecE,
                 Salida=fecS, Observaciones='CAMBIOS APP -' + notes if notes else '')
        self.price(r)
        return {'login': '1', 'msgtxt': 'Reserva modificada'}

    def datosuser(self, f):
        user = self.login(f)
        if user is None:
            return {'login': '0', 'msgtxt': 'Usuario o contraseña incorrectos'}
        driver, vehicle = user['drivers'][0], user['vehicles'][0] if user['vehicles'] else {}
        tomorrow = (datetime.datetime.now() + datetime.timedelta(days=1)).replace(hour=10, minute=0, second=0, microsecond=0)
        entry, exit_ = tomorrow.strftime(FMT), (tomorrow + datetime.timedelta(days=2)).strftime(FMT)
        days, extras, total = self.quote(entry, exit_, vehicle.get('tipo_veh', 'TURISMO'), '1', '1')
        defaults = {'wid': user['wid'], 'tipocl': user['tipocl'], 'Recogida': 'FAC PARTICULAR', 'tlavado': '0',
                    'tipo_veh': vehicle.get('tipo_veh', ''), 'wclipr': user['wid'], 'Entrada': entry, 'Salida': exit_,
                    'ocuE': '1', 'ocuS': '1', 'Observaciones': '', 'Total': '%.2f' % total, 'Plavado': '%.2f' % extras,
                    'NVUELO': ''}
        for key in ('Conductor', 'DNI', 'EMail', 'Tfno', 'colect'):
            defaults[key] = driver[key]
        for key in ('Matricula', 'Marca', 'Modelo', 'Color'):
            defaults[key] = vehicle.get(key, '')
        return {'login': '1', 'count': '1', 'results': [defaults],
                'Conductore': user['drivers'], 'Vehiculos': user['vehicles'],
                'Empresas': [{k: c[k] for k in ('emempr', 'emcif', 'emdire', 'emciud', 'emid')} for c in user['companies']],
                'Marcas': [{'tmarca': b} for b in sorted(self.brands, reverse=True)]}

    def precionueva(self, f):
        user = self.login(f)
        if user is None:
            return {'login': '0', 'msgtxt': 'Usuario o contraseña incorrectos'}
        if f.get('ctaviso') == '16':
            return self.nuevares(user, f)
        days, extras, total = self.quote(f['fecE'], f['fecS'], f.get('Tipop'), f.get('ocuE'), f.get('ocuS'))
        full = self.occupied(f['fecE'], f['fecS']) >= self.capacity
        return {'precio': [{'plavado': extras, 'Total': total,
                            'ocupacion': 'PARKING COMPLETO en esas fechas' if full else ''}]}

    def nuevares(self, user, f):
        def answer(resul, text, number=0, amount=0.0):
            return {'nuevares': [{'resul': resul, 'mstxt': text, 'reserva': number, 'amount': amount,
                                  'fpago': self.payment_form(user)}]}
        if f['fecE'] >= f['fecS']:
            return answer('KO', 'Fecha de Entrada mayor que Fecha de Salida')
        if self.occupied(f['fecE'], f['fecS']) >= self.capacity:
            return answer('KO', 'PARKING COMPLETO en esas fechas')
        if not f.get('matricula') or not f.get('dni'):
            return answer('KO', 'Faltan el conductor o el vehículo')
        driver = {'Conductor': f.get('cond', ''), 'DNI': f['dni'], 'EMail': f.get('email', ''),
                  'Tfno': f.get('tfno', ''), 'colect': f.get('colect', '')}
        vehicle = {'Matricula': f['matricula'], 'Marca': f.get('marc', ''), 'Modelo': f.get('mode', ''),
                   'Color': f.get('colo', ''), 'tipo_veh': f.get('Tipop') or 'TURISMO'}
        if all(d['DNI'] != driver['DNI'] for d in user['drivers']):
            user['drivers'].append(driver)
        if all(v['Matricula'] != vehicle['Matricula'] for v in user['vehicles']):
            user['vehicles'].append(vehicle)
        if f.get('emid') == 'new':
            user['companies'].append({'emempr': f.get('emempr', ''), 'emcif': f.get('emcif', ''), 'emdire': f.get('emdire', ''),
                                      'emcp': f.get('emcp', ''), 'emciud': f.get('emciud', ''),
                                      'emid': str(100 + sum(len(u['companies']) for u in self.users.values()))})
        number = str(self.next_reservation)
        self.next_reservation += 1
        fpago = self.payment_form(user)
        r = dict(driver)
        r.update(vehicle)
        r.update(Nord=number, user=user['username'], REstado='P' if fpago == 'EFECTIVO' else 'A',
                 Entrada=f['fecE'], Salida=f['fecS'], ocuE=f.get('ocuE', '1'), ocuS=f.get('ocuS', '1'),
                 NVUELO=f.get('vuelo', ''), Observaciones=f.get('obse', ''), Recogida=f.get('Recogida', 'FAC PARTICULAR'),
                 Factura='0', aviso='0', cuandoav='', posguagua='', tipoR='A', FPAGO=fpago, paid=0.0)
        self.price(r)
        self.reservations[number] = r
        return answer('OK', 'Reserva ' + number + ' creada', int(number), r['Total'])

    def modelos(self, f):
        models = self.brands.get(f.get('smarca', ''), [])
        return {'Modelos': [{'tmodelo': m, 'tipo_veh': t} for m, t in reversed(models)]}

    def invoice_pdf(self, number):
        r = self.reservations.get(number)
        if r is None or r['Factura'] == '0':
            return None
        return pdf(['FACTURA ' + r['Factura'], 'Reserva ' + r['Nord'], 'Cliente: ' + r['Conductor'] + ' (' + r['DNI'] + ')',
                    'Vehiculo: ' + r['Matricula'], 'Entrada: ' + r['Entrada'], 'Salida: ' + r['Salida'],
                    'Dias: %s' % r['Dias'], 'Total: %.2f EUR' % r['Total']])


def pdf(lines):
    """A one-page PDF with the given lines of text."""
    text = 'BT /F1 14 Tf 60 780 Td 20 TL ' + ' '.join(
        '(%s) \'' % l.replace('\\', '\\\\').replace('(', '\\(').replace(')', '\\)') for l in lines) + ' ET'
    objects = ['<< /Type /Catalog /Pages 2 0 R >>', '<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
               '<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>',
               '<< /Length %d >>\nstream\n%s\nendstream' % (len(text), text),
               '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>']
    out, offsets = '%PDF-1.4\n', []
    for i, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += '%d 0 obj\n%s\nendobj\n' % (i, body)
    xref = len(out)
    out += 'xref\n0 %d\n0000000000 65535 f \n' % (len(objects) + 1) + ''.join('%010d 00000 n \n' % o for o in offsets)
    out += 'trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n' % (len(objects) + 1, xref)
    return out.encode('latin-1', 'replace')


PAYMENT_PAGE = '''<!DOCTYPE html><html><head><meta charset="utf-8"><title>Pago</title></head>
<body style="font-family:sans-serif;padding:16px">
<h2>Pago con tarjeta (entorno de pruebas)</h2>
<p>Reserva {nreserva}: {amount} &euro;</p>
<p>Esta pasarela de pruebas no realiza cobros: la reserva sigue sin pagar.</p>
<button onclick="Android.salir()">CERRAR</button>
</body></html>'''


def make_handler(park):
    class Handler(BaseHTTPRequestHandler):
        def send(self, code, body, kind):
            self.send_response(code)
            self.send_header('Content-Type', kind)
            self.send_header('Content-Length', str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def do_POST(self):
            length = int(self.headers.get('Content-Length') or 0)
            fields = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode('utf-8'), keep_blank_values=True).items()}
            page = self.path.split('?')[0].rsplit('/', 1)[-1]
            if self.path.endswith('/ceca/pagar_ceca.php'):
                html = PAYMENT_PAGE.format(nreserva=fields.get('nreserva', ''), amount=fields.get('amount', ''))
                return self.send(200, html.encode('utf-8'), 'text/html; charset=utf-8')
            name = page[:-4] if page.endswith('.php') else ''
            if name not in PAGES:
                return self.send(404, b'{"login":"0","msgtxt":"Pagina no encontrada"}\n', 'application/json')
            with park.lock:
                answer = getattr(park, name)(fields)
            self.send(200, (json.dumps(answer) + '\n').encode('ascii'), 'application/json')

        def do_GET(self):
            m = re.search(r'/facpdf/reserva(\d+)\.pdf$', self.path)
            with park.lock:
                body = park.invoice_pdf(m[1]) if m else None
            if body is None:
                return self.send(404, b'not found\n', 'text/plain')
            self.send(200, body, 'application/pdf')

        def log_message(self, *args):
            pass
    return Handler


PAGES = ('jsonuser', 'jsonreserva', 'avisollegada', 'facturar', 'verfactura', 'bajares', 'modificarres',
         'datosuser', 'precionueva', 'modelos')


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument('--port', type=int, default=8765)
    parser.add_argument('--data', default=os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'))
    args = parser.parse_args()
    with open(args.data, encoding='utf-8') as f:
        park = Park(json.load(f))
    server = ThreadingHTTPServer(('127.0.0.1', args.port), make_handler(park))
    print('listening on %d' % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
